/*
 * Provides a slider with several thumbs where each stored thumb value is the width of one segment
 * of the track, not an absolute position, so each boundary lies at min plus the widths before it.
 * The argument constructor checks the widths against max and the increment, stores them with
 * per-segment lower and upper bounds as BVector properties, and caches those bounds as arrays.
 * Painting draws one thumb at each boundary between adjacent segments. Dragging finds the boundary
 * under the pointer, snaps it to the increment, shifts width between the two segments beside it
 * within their bounds, stores the result and fires valuesModified.
 */
package com.tridium.platDaemon.ui.config;

import com.tridium.ui.UiEnv;
import com.tridium.ui.theme.SliderTheme;
import com.tridium.ui.theme.Theme;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.baja.gx.Graphics;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BVector;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BSlider;
import javax.baja.ui.event.BMouseEvent;

@NiagaraType
@NiagaraSlots(
   properties = {
      @NiagaraProperty(
         name = "thumbCount",
         type = "int",
         defaultValue = "1"
      ),
      @NiagaraProperty(
         name = "thumbValues",
         type = "BVector",
         defaultValue = "new BVector()"
      ),
      @NiagaraProperty(
         name = "minimumThumbValues",
         type = "BVector",
         defaultValue = "new BVector()"
      ),
      @NiagaraProperty(
         name = "maximumThumbValues",
         type = "BVector",
         defaultValue = "new BVector()"
      )
   },
   topics = {
      @NiagaraTopic(
         name = "valuesModified",
         eventType = "BMultiSliderEvent"
      )
   }
)
public class BMultiSlider extends BSlider {
   // Number of segments; the arrays rebuilt from the vectors are sized by it, so each vector
   // should hold no more entries than this count.
   public static final Property thumbCount = newProperty(0, 1, null);

   public int getThumbCount() {
      return this.getInt(thumbCount);
   }

   public void setThumbCount(int v) {
      this.setInt(thumbCount, v, null);
   }

   // Segment widths held as BDouble slots named thumb0, thumb1 and so on; they are read back in
   // slot order, which is their order along the track.
   public static final Property thumbValues = newProperty(0, new BVector(), null);

   public BVector getThumbValues() {
      return (BVector)this.get(thumbValues);
   }

   public void setThumbValues(BVector v) {
      this.set(thumbValues, v, null);
   }

   // Lowest width each segment may take during a drag, as slots minThumb0, minThumb1 and so on;
   // mouseDragged compares against the array cached from it, not the vector.
   public static final Property minimumThumbValues = newProperty(0, new BVector(), null);

   public BVector getMinimumThumbValues() {
      return (BVector)this.get(minimumThumbValues);
   }

   public void setMinimumThumbValues(BVector v) {
      this.set(minimumThumbValues, v, null);
   }

   // Highest width each segment may take during a drag, as slots maxThumb0, maxThumb1 and so on,
   // cached the same way as the minimums.
   public static final Property maximumThumbValues = newProperty(0, new BVector(), null);

   public BVector getMaximumThumbValues() {
      return (BVector)this.get(maximumThumbValues);
   }

   public void setMaximumThumbValues(BVector v) {
      this.set(maximumThumbValues, v, null);
   }

   // Fired after each accepted drag, carrying the new segment widths.
   public static final Topic valuesModified = newTopic(0, null);

   public void fireValuesModified(BMultiSliderEvent e) {
      this.fire(valuesModified, e, null);
   }

   public Type getType() {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BMultiSlider.class);

   public BMultiSlider() {
   }

   // Sets the range and increment, starts the inherited value at min and takes the thumb count
   // from thumbValues.length. Throws BajaRuntimeException when min or max is negative, or when any
   // width is negative, above max or not a multiple of inc, or when the widths sum above max. The
   // bound vectors are already set when a width check fails; thumbValues is stored only after all
   // checks pass.
   public BMultiSlider(double min, double max, double inc, double[] thumbValues, double[] minimumThumbValues, double[] maximumThumbValues) {
      if(min < 0.0D || max < 0.0D) {
         throw new BajaRuntimeException("Negative values disallowed for BMultiSlider");
      } else {
         this.setMin(min);
         this.setMax(max);
         this.setIncrement(inc);
         this.setValue(min);
         this.setThumbCount(thumbValues.length);
         double total = 0.0D;
         BVector bounds = new BVector();

         for(int i = 0; i < minimumThumbValues.length; ++i) {
            bounds.add("minThumb" + i, BDouble.make(minimumThumbValues[i]));
         }

         this.setMinimumThumbValues(bounds);
         // Copies the stored minimums into an array indexed by segment so drags can compare
         // without walking slots; the for header does the copying and the body is empty.
         this.thumbMinimumValuesAsArray = new double[this.getThumbCount()];
         int idx = 0;

         SlotCursor cursor;
         for(cursor = this.getMinimumThumbValues().getProperties(); cursor.next(BDouble.class); this.thumbMinimumValuesAsArray[idx++] = ((BDouble)cursor.get()).getDouble()) {
            ;
         }

         bounds = new BVector();

         for(int i = 0; i < maximumThumbValues.length; ++i) {
            bounds.add("maxThumb" + i, BDouble.make(maximumThumbValues[i]));
         }

         this.setMaximumThumbValues(bounds);
         this.thumbMaximumValuesAsArray = new double[this.getThumbCount()];
         idx = 0;

         for(cursor = this.getMaximumThumbValues().getProperties(); cursor.next(BDouble.class); this.thumbMaximumValuesAsArray[idx++] = ((BDouble)cursor.get()).getDouble()) {
            ;
         }

         BVector values = new BVector();

         for(int i = 0; i < thumbValues.length; ++i) {
            if(thumbValues[i] < 0.0D) {
               throw new BajaRuntimeException("Invalid thumb value: " + thumbValues[i] + ", must be >= 0");
            }

            if(max < thumbValues[i]) {
               throw new BajaRuntimeException("Invalid thumb value: " + thumbValues[i] + " with max: " + max);
            }

            // Decimal divisibility test: with inc 5, a value of 15 passes and 12 fails; with inc
            // 0.1, a value of 0.3 passes.
            if(BigDecimal.valueOf(thumbValues[i]).remainder(BigDecimal.valueOf(inc)).signum() != 0) {
               throw new BajaRuntimeException("Thumb value not evenly divisible by increment");
            }

            values.add("thumb" + i, BDouble.make(thumbValues[i]));
            // The sum is compared against max, not max minus min: widths 40, 40 and 30 with max
            // 100 total 110 and fail.
            total += thumbValues[i];
         }

         if(total > max) {
            throw new BajaRuntimeException("Invalid thumb value total: " + total + " with max: " + max);
         } else {
            this.setThumbValues(values);
         }
      }
   }

   // Paints the track, then rebuilds each boundary as min plus the widths before it; with min 0
   // and widths 30, 50, 20, thumbs go at 30 and 80, scaled to pixels by viewSize over realSize.
   // Only thumbCount minus 1 thumbs are drawn, since the two ends of the track carry none.
   public void paint(Graphics g) {
      SliderTheme theme = Theme.slider();
      theme.paintTrack(g, this, this.track);
      double[] values = new double[this.getThumbCount()];
      int idx = 0;

      for(SlotCursor cursor = this.getThumbValues().getProperties(); cursor.next(BDouble.class); values[idx++] = ((BDouble)cursor.get()).getDouble()) {
         ;
      }

      double absPosition = this.getMin();

      // one thumb is painted at each boundary between adjacent thumb values
      for(idx = 0; idx < this.getThumbCount() - 1; ++idx) {
         absPosition += values[idx];
         int pos = (int)((absPosition - this.getMin()) / this.realSize * (double)this.viewSize);
         // Vertical sliders measure from the bottom, so the offset is flipped to put larger values
         // higher up.
         if(!this.isHorizontal()) {
            pos = (int)((double)this.viewSize - (double)pos);
         }

         if(this.isHorizontal()) {
            // The one inherited thumb rectangle is moved for each boundary before it is painted,
            // so afterwards it holds the last boundary's place.
            this.thumb.set((double)pos, 0.0D, this.thumb.width, this.thumb.height);
         } else {
            this.thumb.set(0.0D, (double)pos, this.thumb.width, this.thumb.height);
         }

         theme.paintThumb(g, this, this.thumb);
      }

   }

   // Per-segment bounds indexed in step with the widths in mouseDragged; only the argument
   // constructor fills them.
   private double[] thumbMaximumValuesAsArray = null;
   private double[] thumbMinimumValuesAsArray = null;

   // Moves the boundary under the pointer, trading width between the segment before it and the one
   // after, so the total of all widths stays the same. Nothing changes if no boundary is close
   // enough or if either new width falls outside its bounds.
   public void mouseDragged(BMouseEvent event) {
      // thumbPoint offsets the pointer within the thumb; vertical positions are measured up from
      // the bottom edge to match paint.
      double viewPos = this.isHorizontal()?event.getX() - this.thumbPoint:this.getHeight() - event.getY() - this.thumbPoint;
      if(viewPos < 0.0D) {
         viewPos = 0.0D;
      }

      if(viewPos > (double)this.viewSize) {
         viewPos = (double)this.viewSize;
      }

      // Maps the clamped pixel offset back to a value: with viewSize 200, realSize 100 and min 0,
      // an offset of 80 pixels gives 40.
      double newValue = viewPos / (double)this.viewSize * this.realSize + this.getMin();
      double pixelSizeToRealSizeRatio = (double)this.viewSize / this.realSize;
      double[] values = new double[this.getThumbCount()];
      int idx = 0;

      SlotCursor cursor;
      for(cursor = this.getThumbValues().getProperties(); cursor.next(BDouble.class); values[idx++] = ((BDouble)cursor.get()).getDouble()) {
         ;
      }

      double thumbValuesSum = this.getMin();

      // find the thumb under the pointer
      for(idx = 0; idx < values.length - 1; ++idx) {
         thumbValuesSum += values[idx];
         double lowerBoundary;
         double upperBoundary;
         if(this.isHorizontal()) {
            lowerBoundary = thumbValuesSum - this.thumb.width / 2.0D / pixelSizeToRealSizeRatio;
            upperBoundary = thumbValuesSum + this.thumb.width / 2.0D / pixelSizeToRealSizeRatio;
         } else {
            lowerBoundary = thumbValuesSum - this.thumb.height / 2.0D / pixelSizeToRealSizeRatio;
            upperBoundary = thumbValuesSum + this.thumb.height / 2.0D / pixelSizeToRealSizeRatio;
         }

         if(newValue >= lowerBoundary - 5.0D && newValue <= upperBoundary + 5.0D) {
            break;
         }

         if(newValue < thumbValuesSum) {
            return;
         }
      }

      if(idx < values.length - 1) {
         double inc = this.getIncrement();
         // Snaps to the nearest multiple of inc counted from min, with an exact half rounding
         // down: with inc 5 and min 0, 37 becomes 35 and 38 becomes 40.
         double remainder = (newValue - this.getMin()) % inc;
         if(remainder > inc / 2.0D) {
            newValue = newValue - remainder + inc;
         } else {
            newValue -= remainder;
         }

         double currentValueOfThumb = values[idx];
         double sumOfAllThumbsBefore = this.getMin();

         for(int i = 0; i < idx; ++i) {
            sumOfAllThumbsBefore += values[i];
         }

         // Turns the absolute boundary into the width of segment idx, and what that segment gains
         // or loses is taken from or given to segment idx + 1. With widths 30, 50, 20 and the
         // first boundary dragged to 40, the widths become 40, 40, 20.
         newValue -= sumOfAllThumbsBefore;
         double changeResult = currentValueOfThumb - newValue;
         double newThumbValue = newValue;
         double newThumbValueOfNext = values[idx + 1] + changeResult;
         if(!(newThumbValue < this.thumbMinimumValuesAsArray[idx]) && !(newThumbValueOfNext < this.thumbMinimumValuesAsArray[idx + 1])) {
            if(!(newThumbValue > this.thumbMaximumValuesAsArray[idx]) && !(newThumbValueOfNext > this.thumbMaximumValuesAsArray[idx + 1])) {
               values[idx] = newThumbValue;
               values[idx + 1] = newThumbValueOfNext;
               // The inherited slider value follows the first segment's width.
               this.setValue(values[0]);
               BVector newValues = new BVector();

               for(int i = 0; i < values.length; ++i) {
                  newValues.add("thumb" + i, BDouble.make(values[i]));
               }

               this.setThumbValues(newValues);
               // The event is handed the local values array itself, holding the new widths.
               this.fireValuesModified(new BMultiSliderEvent(602, this, values));
               this.repaint();
               // The bubble shows the dragged segment's new width, not the boundary position, 24
               // pixels below the pointer.
               String text = this.valueToString(newValue);
               UiEnv.get().updateBubbleHelp(this, event.getX(), event.getY() + 24.0D, text);
            }
         }
      }
   }

   // Formats in the default locale with no fraction digits, so a fractional width is rounded to a
   // whole number by NumberFormat.
   private String valueToString(double v) {
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(0);
      return nf.format(v);
   }
}
