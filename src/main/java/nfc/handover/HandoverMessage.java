/*
 * Reads and writes an NFC connection handover message whose payload is one version byte followed
 * by nested NDEF records. The constructor lets the base class parse the outer record, then splits
 * its payload: the high nibble of the version byte becomes versionMajor, the low nibble becomes
 * versionMinor, and the rest is read record by record into records. The kind field picks the
 * variant: 1 is mediation, 2 is request with a HandoverHeaderRecord first, and any other value is
 * parsed as initiate. toString and encodePayload branch on the same field, and encodePayload
 * writes the version byte back ahead of each record's encoding.
 */
package nfc.handover;

import core.CardException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class HandoverMessage extends HandoverBase {
   public final byte versionMajor;
   public final byte versionMinor;
   /**
    * A raw list that holds the parsed records in stream order, so toString and encodePayload cast
    * each element when they read it.
    */
   public final ArrayList records;
   public final int kind;

   /**
    * Calls parse first so that payload is filled before it is read, and a null payload throws.
    * Each branch then forces tnf to 1 and sets the type constant for its kind.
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
                   this.tnf = 1;
                   this.setType(HandoverBase.MEDIATION_TYPE);
                   ByteBuffer buffer = ByteBuffer.wrap(mediationData);
                   // An empty payload makes get() throw BufferUnderflowException. Example: version
                   // byte 0x12 gives major 1 and minor 2. The mask before the shift keeps a
                   // sign-extended byte such as 0xF3 from going negative, so it gives 15 and 3.
                   byte version = buffer.get();
                   this.versionMajor = (byte) ((version & 240) >> 4 & 255);
                   this.versionMinor = (byte) (version & 15);
                   // The stream starts after the version byte. ByteArrayInputStream caps its end
                   // at the array length, so the stream covers the rest of the payload.
                   ByteArrayInputStream mediationStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.limit());

                   // Each NdefRecord constructor consumes one record from the stream, so the loop
                   // stops once the payload is used up. If nothing follows the version byte,
                   // records stays empty.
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
                   ByteBuffer buffer = ByteBuffer.wrap(requestData);
                   byte version = buffer.get();
                   this.versionMajor = (byte) ((version & 240) >> 4 & 255);
                   this.versionMinor = (byte) (version & 15);
                   ByteArrayInputStream requestStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.limit());
                   // A request must have a header record directly after the version byte, and it
                   // always sits at index 0 of records.
                   this.records.add(new HandoverHeaderRecord(requestStream));

                   NdefRecord record;
                   // Records after the header are read until the stream is exhausted; there may be
                   // none.
                   while (requestStream.available() > 0) {
                       record = new NdefRecord(requestStream);
                       this.records.add(record);
                   }

                   return;
               }
           // Kind 0 and any kind other than 1 or 2 are parsed here as an initiate message.
           default:
               this.parse(stream);
               this.records = new ArrayList();
               byte[] initiateData = this.payload;
               if (initiateData == null) {
                   throw new Exception("Invalid ndef data");
               } else {
                   this.tnf = 1;
                   this.setType(HandoverBase.INITIATE_TYPE);
                   ByteBuffer buffer = ByteBuffer.wrap(initiateData);
                   byte version = buffer.get();
                   this.versionMajor = (byte) ((version & 240) >> 4 & 255);
                   this.versionMinor = (byte) (version & 15);
                   ByteArrayInputStream initiateStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.limit());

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
       // Lengths below 255 take one byte. Example: a 300-byte record gives 03 FF 01 2C, then the
       // record, then FE.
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

   /**
    * Counts only the encoded record, without the 0x03, length and 0xFE bytes that toByteArray adds
    * around it.
    */
   public final int getByteLength() throws Exception {
       return this.encode().length;
   }

   /**
    * Makes the copy by encoding this message and parsing the bytes again with the same kind, so
    * the copy gets its own records list. Any failure comes back as a CardException built by
    * CardException.wrap with code 4.
    */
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
           // Kind 2 lands in this branch, as does any kind other than 0 and 1. Records are cast to
           // HandoverBase here, while the other branches cast them to NdefRecord.
           default:
               StringBuilder sb = new StringBuilder("Handover Request Record:\n").append(super.toString()).append("- Version : ");
               sb.append(this.versionMajor);
               sb.append(".");
               sb.append(this.versionMinor);
               sb.append("\n");
               String requestText = sb.toString();
               for (Object rec : records) {
                   requestText = requestText + ((HandoverBase) rec).toString();
               }
               return requestText;
           case 1:
               StringBuilder versionBuilder = new StringBuilder("Handover Mediation Record:\n").append(super.toString()).append("- Version : ");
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
               StringBuilder verBuilder = new StringBuilder("Handover Initiate Record:\n").append(super.toString()).append("- Version : ");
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
               ByteArrayOutputStream mediationOut = new ByteArrayOutputStream();
               // Packs the version back into one byte, the reverse of the constructor's split.
               // Major 1 and minor 2 give 0x12, and each part keeps only its low four bits.
               mediationOut.write(((this.versionMajor & 15) << 4 | this.versionMinor & 15) & 255);
               for (Object rec : records) {
                   mediationOut.write(((NdefRecord) rec).encode());
               }
               return mediationOut.toByteArray();
           case 0:
               ByteArrayOutputStream initiateOut = new ByteArrayOutputStream();
               initiateOut.write(((this.versionMajor & 15) << 4 | this.versionMinor & 15) & 255);
               for (Object rec : records) {
                   initiateOut.write(((NdefRecord) rec).encode());
               }
               return initiateOut.toByteArray();
           // Kind 2 falls here, and the header record is encoded first because it was added to the
           // list first.
           default:
               ByteArrayOutputStream requestOut = new ByteArrayOutputStream();
               requestOut.write(((this.versionMajor & 15) << 4 | this.versionMinor & 15) & 255);
               for (Object rec : records) {
                   requestOut.write(((HandoverBase) rec).encode());
               }
               return requestOut.toByteArray();
       }
   }
}
