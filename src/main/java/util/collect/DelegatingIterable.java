/*
 * Holds a source sequence and a transform as public fields and serves iteration through
 * TransformingIterator, which receives this object and so reaches both.
 */
package util.collect;

import app.bridge.ValueSupplier;

import mapping.ValueMapper;

import stream.Source;

import java.util.Iterator;

public final class DelegatingIterable implements ItemSequence {
   public final ItemSequence source;
   public final ValueSupplier transform;

   public DelegatingIterable(Source source, ValueMapper transform) {
      this.source = source;
      this.transform = transform;
   }

   @Override
   public final Iterator iterator() {
      // Each call builds a new TransformingIterator on this object.
      return new TransformingIterator(this);
   }
}
