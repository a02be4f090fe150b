package nfc.handover;

import core.CardException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class HandoverMessage extends HandoverBase {
   public final byte versionMajor;
   public final byte versionMinor;
   public final ArrayList records;
   public final int kind;

   /**
    * Kind 1 parses a mediation message, 2 a request, and any other value an initiate message.
    */
   public HandoverMessage(ByteArrayInputStream stream, int kind) throws Exception {
       super(0);
       this.kind = kind;
       switch (this.kind) {
           case 1:
               this.parse(stream);
               this.records = new ArrayList();
               byte[] mediationData = this.payload;
               if (mediationData == null) {
                   throw new Exception("Invalid ndef data");
               } else {
                   // TNF 1 (NFC Forum well-known type) and the type constant are set after parse,
                   // so they replace whatever parse read.
                   this.tnf = 1;
                   this.setType(HandoverBase.MEDIATION_TYPE);
                   ByteBuffer wrap = ByteBuffer.wrap(mediationData);
                   // An empty payload has no version byte, and get() throws
                   // BufferUnderflowException.
                   byte b = wrap.get();
                   // The first payload byte holds the version: the major number in the high nibble
                   // and the minor in the low nibble. For example, 0x12 gives version 1.2.
                   this.versionMajor = (byte) ((b & 240) >> 4 & 255);
                   this.versionMinor = (byte) (b & 15);
                   // Starts right after the version byte. ByteArrayInputStream caps offset plus
                   // length at the array end, so passing limit() still yields exactly the
                   // remaining bytes.
                   ByteArrayInputStream mediationStream = new ByteArrayInputStream(wrap.array(), wrap.position(), wrap.limit());

                   // Records are read until the stream is exhausted. A payload holding only the
                   // version byte leaves the list empty.
                   while (mediationStream.available() > 0) {
                       this.records.add(new NdefRecord(mediationStream));
                   }

                   return;
               }
           case 2:
               this.parse(stream);
               this.records = new ArrayList();
               byte[] requestData = this.payload;
               if (requestData == null) {
                   throw new Exception("Invalid ndef data");
               } else {
                   this.tnf = 1;
                   this.setType(HandoverBase.REQUEST_TYPE);
                   ByteBuffer wrap2 = ByteBuffer.wrap(requestData);
                   byte b2 = wrap2.get();
                   this.versionMajor = (byte) ((b2 & 240) >> 4 & 255);
                   this.versionMinor = (byte) (b2 & 15);
                   ByteArrayInputStream stream2 = new ByteArrayInputStream(wrap2.array(), wrap2.position(), wrap2.limit());
                   // The header record always comes first in the list. That is why toString and
                   // encodePayload treat request records as HandoverBase rather than NdefRecord.
                   this.records.add(new HandoverHeaderRecord(stream2));

                   NdefRecord record;
                   // Records after the header are read until the stream is exhausted; there may be
                   // none.
                   while (stream2.available() > 0) {
                       record = new NdefRecord(stream2);
                       this.records.add(record);
                   }

                   return;
               }
           default:
               this.parse(stream);
               this.records = new ArrayList();
               byte[] initiateData = this.payload;
               if (initiateData == null) {
                   throw new Exception("Invalid ndef data");
               } else {
                   this.tnf = 1;
                   this.setType(HandoverBase.INITIATE_TYPE);
                   ByteBuffer wrap3 = ByteBuffer.wrap(initiateData);
                   byte b3 = wrap3.get();
                   this.versionMajor = (byte) ((b3 & 240) >> 4 & 255);
                   this.versionMinor = (byte) (b3 & 15);
                   ByteArrayInputStream initiateStream = new ByteArrayInputStream(wrap3.array(), wrap3.position(), wrap3.limit());

                   while (initiateStream.available() > 0) {
                       this.records.add(new NdefRecord(initiateStream));
                   }

           }
       }
   }

   /**
    * Parses an initiate message, kind 0.
    */
   public HandoverMessage(byte[] message) throws Exception {
       this(new ByteArrayInputStream(message), 0);
   }

   /**
    * The message as a tag stores it: 0x03, the length in one byte or 0xFF and two bytes high
    * first, the record, then 0xFE.
    */
   public final byte[] toByteArray() throws Exception {
       byte[] record = this.encode();
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       out.write(3);
       if (record.length < 255) {
           out.write(record.length);
       } else {
           out.write(0xFF);
           out.write(record.length >> 8);
           out.write(record.length);
       }
       out.write(record);
       out.write(0xFE);
       return out.toByteArray();
   }

   public final int getByteLength() throws Exception {
       return this.encode().length;
   }

   public final HandoverMessage copy() throws CardException {
       try {
           return new HandoverMessage(new ByteArrayInputStream(this.encode()), this.kind);
       } catch (Exception e) {
           throw CardException.wrap(e, 4);
       }
   }

   @Override
   public final String toString() {
       switch (this.kind) {
           default:
               String str1 = "Handover Request Record:\n";
               StringBuilder sb = new StringBuilder(str1).append(super.toString()).append("- Version : ");
               sb.append(this.versionMajor);
               sb.append(".");
               sb.append(this.versionMinor);
               sb.append("\n");
               String str2 = sb.toString();
               for (Object rec : records) {
                   str2 = str2 + ((HandoverBase) rec).toString();
               }
               return str2;
           case 1:
               String str4 = "Handover Mediation Record:\n";
               StringBuilder versionBuilder = new StringBuilder(str4).append(super.toString()).append("- Version : ");
               versionBuilder.append(this.versionMajor);
               versionBuilder.append(".");
               versionBuilder.append(this.versionMinor);
               versionBuilder.append("\n");
               String result = versionBuilder.toString();
               for (Object rec : records) {
                   result = result + ((NdefRecord) rec).toString();
               }
               return result;
           case 0:
               String str5 = "Handover Initiate Record:\n";
               StringBuilder verBuilder = new StringBuilder(str5).append(super.toString()).append("- Version : ");
               verBuilder.append(this.versionMajor);
               verBuilder.append(".");
               verBuilder.append(this.versionMinor);
               verBuilder.append("\n");
               String verResult = verBuilder.toString();
               for (Object rec : records) {
                   verResult = verResult + ((NdefRecord) rec).toString();
               }
               return verResult;
       }
   }

   @Override
   public final byte[] encodePayload() throws Exception {
       switch (this.kind) {
           case 1:
               ByteArrayOutputStream mos = new ByteArrayOutputStream();
               // Packs the version back into one byte, the reverse of the constructor. For
               // example, 1.2 becomes 0x12. Only the low 4 bits of each part are kept.
               mos.write(((this.versionMajor & 15) << 4 | this.versionMinor & 15) & 255);
               for (Object rec : records) {
                   mos.write(((NdefRecord) rec).encode());
               }
               return mos.toByteArray();
           case 0:
               ByteArrayOutputStream ios = new ByteArrayOutputStream();
               ios.write(((this.versionMajor & 15) << 4 | this.versionMinor & 15) & 255);
               for (Object rec : records) {
                   ios.write(((NdefRecord) rec).encode());
               }
               return ios.toByteArray();
           default:
               ByteArrayOutputStream rbaos = new ByteArrayOutputStream();
               rbaos.write(((this.versionMajor & 15) << 4 | this.versionMinor & 15) & 255);
               for (Object rec : records) {
                   rbaos.write(((HandoverBase) rec).encode());
               }
               return rbaos.toByteArray();
       }
   }
}
