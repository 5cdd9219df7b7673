/*
 * Draws a horizontal bar splitting a memory pool of poolSize megabytes into segments from left to
 * right: system reserve, heap, meta, RAM and code. Callers set each amount through setters that
 * clamp it to 0..poolSize under a shared lock. Paint turns each amount into a fraction of
 * poolSize, then into whole pixels of the widget's width, and draws black separators at the
 * segment edges. A version of 2 or more, given to the constructor, adds the system reserve segment
 * and a wider preferred size; the no-argument constructor leaves version at 0.
 */
package com.tridium.platDaemon.ui.config;

import javax.baja.data.BIDataValue;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.units.BUnit;

public class BNreMemoryPoolBar extends BWidget
{
  /**
   * Total pool in megabytes, 1024 by default; every clamp and fraction is taken against it.
   */
  public static final Property poolSize = newProperty(0, 1024, BFacets.make(new String[]{"units"}, new BIDataValue[]{BUnit.getUnit("megabyte")}));
  public int getPoolSize() { return getInt(poolSize); }
  public void setPoolSize(int heapSize) { setInt(poolSize, heapSize, null); }
  
  public static final Property textFont = newProperty(0, BFont.NULL, null);
  public BFont getTextFont() { return (BFont) get(textFont); }
  public void setTextFont(BFont font) { set(textFont, font, null); }
  
  public static final Property heapBarBrush = newProperty(0, BColor.whiteSmoke.toBrush(), null);
  public BBrush getHeapBarBrush() { return (BBrush) get(heapBarBrush); }
  public void setHeapBarBrush(BBrush brush) { set(heapBarBrush, brush, null); }
  
  public static final Property metaBarBrush = newProperty(0, BColor.lightGrey.toBrush(), null);
  public BBrush getMetaBarBrush() { return (BBrush) get(metaBarBrush); }
  public void setMetaBarBrush(BBrush brush) { set(metaBarBrush, brush, null); }
  
  public static final Property ramBarBrush = newProperty(0, BColor.darkGray.toBrush(), null);
  public BBrush getRamBarBrush() { return (BBrush) get(ramBarBrush); }
  public void setRamBarBrush(BBrush brush) { set(ramBarBrush, brush, null); }
  
  /**
   * Besides the code segment, this brush first fills the whole bar in paint, so any width no
   * segment covers shows in this colour.
   */
  public static final Property codeBarBrush = newProperty(0, BColor.grey.toBrush(), null);
  public BBrush getCodeBarBrush() { return (BBrush) get(codeBarBrush); }
  public void setCodeBarBrush(BBrush brush) { set(codeBarBrush, brush, null); }
  
  public static final Property systemBarBrush = newProperty(0, BColor.white.toBrush(), null);
  public BBrush getSystemBarBrush() { return (BBrush) get(systemBarBrush); }
  public void setSystemBarBrush(BBrush brush) { set(systemBarBrush, brush, null); }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNreMemoryPoolBar.class);
  
  public BNreMemoryPoolBar() {}
  /**
   * Only whether version is 2 or more is ever tested.
   */
  public BNreMemoryPoolBar(int heapSize, int version) { this.setPoolSize(heapSize); this.version = version; }        
      
  //////////////////////////////////////////////////////////////////
  // BWidget
  //////////////////////////////////////////////////////////////////

  @Override
  public void computePreferredSize() {
    // Version 2 and later asks for 785 by 50 pixels, earlier versions 675 by 50.
    setPreferredSize(this.version >= 2 ? 785.0D : 675.0D, 50D); }

  /**
   * Paint the pool segments and their separators.
   */
  public void paint(Graphics g)
  {     
    double w = getWidth() ;
    double h = getHeight() ;

    BBrush systemReserveBrush = getSystemBarBrush();
    BBrush heapBrush = getHeapBarBrush();
    BBrush metaBrush = getMetaBarBrush();
    BBrush ramBrush = getRamBarBrush();
    BBrush codeBrush = getCodeBarBrush();
    
    // Each width is floored to whole pixels: with poolSize 1024, heap 512 and a width of 675, the
    // heap segment is 337 pixels. Before version 2 the system width is 0, so heap starts at x 0.
    int systemValue = this.version >= 2 ? (int) Math.floor(getPercentSystem()*w) : 0;
    int heapValue = (int) Math.floor(getPercentHeap()*w);
    int metaValue = (int) Math.floor(getPercentMeta()*w);
    int ramValue = (int) Math.floor(getPercentRAM()*w);
    int codeValue = (int) Math.floor(getPercentCode()*w);
    
    // The code-brush fill underneath makes rounding leftovers and any unassigned pool show in the
    // code colour; each segment is then laid over it, starting where the widths before it end.
    g.setBrush(codeBrush);
    g.fillRect(0.0, 0.0, w, h);
    
    if(this.version >= 2) {
      g.setBrush(systemReserveBrush);
      g.fillRect(0.0, 0.0, systemValue, h);
    }
    
    // draw the rectangles
    g.setBrush(heapBrush);
    g.fillRect(systemValue, 0.0, heapValue, h);
    
    g.setBrush(metaBrush);
    g.fillRect(systemValue + heapValue, 0.0, metaValue, h);
    
    g.setBrush(ramBrush);
    g.fillRect(systemValue + heapValue + metaValue, 0.0, ramValue, h);
    
    g.setBrush(codeBrush);
    g.fillRect(systemValue + heapValue + metaValue + ramValue, 0.0, codeValue, h);
    
    // draw the black ticks
    g.setBrush(BColor.black);
    // The outline is inset by one pixel so its right and bottom edges fall inside the widget.
    g.strokeRect(0.0, 0.0, w - 1, h - 1);
    
    if(this.version >= 2) {
      // Separators sit at the same running sums used to place the segments.
      g.strokeLine(systemValue, 0.0, systemValue, h);
    }
    g.strokeLine(systemValue + heapValue, 0.0, systemValue + heapValue, h);
    g.strokeLine(systemValue + heapValue + metaValue, 0.0, systemValue + heapValue + metaValue, h);
    g.strokeLine(systemValue + heapValue + metaValue + ramValue, 0.0, systemValue + heapValue + metaValue + ramValue, h);
    
  }
  
  
  /**
   * Getters truncate the stored doubles to int.
   */
  public int getHeapValue() { return (int) this.heapValue; }  
  public int getMetaValue() { return (int) this.metaValue; }
  public int getRAMValue() { return (int) this.ramValue; }
  public int getCodeValue() { return (int) this.codeValue; }
  public int getSystemReserveValue() { return (int) this.systemReserveValue; }
  
  // set a value, clamped to the range 0..poolSize
  public void setHeapValue(int value) { 
    // The clamp uses poolSize at call time; lowering poolSize later does not re-clamp amounts
    // already stored.
    synchronized(valuesMonitor) {
      if(value < 0) { value = 0; }
      else if(value > getPoolSize()) { value = getPoolSize(); }
      this.heapValue = value; 
    }
  }
  
  public void setMetaValue(int value) { 
    synchronized(valuesMonitor) {
      if(value < 0) { value = 0; }
      else if(value > getPoolSize()) { value = getPoolSize(); }
      this.metaValue = value; 
    }      
  }
  
  public void setRAMValue(int value) { 
    synchronized(valuesMonitor) {
      if(value < 0) { value = 0; }
      else if(value > getPoolSize()) { value = getPoolSize(); }
      this.ramValue = value;
    }
  }
  
  public void setCodeValue(int value) { 
    synchronized(valuesMonitor) {
      if(value < 0) { value = 0; }
      else if(value > getPoolSize()) { value = getPoolSize(); }
      this.codeValue = value;
    }
  }
  
  /**
   * Stored as systemReserveValue, which paint draws only when version is 2 or more.
   */
  public void setSystemValue(int value) {
    synchronized(valuesMonitor) {
      if(value < 0) { value = 0; }
      else if(value > getPoolSize()) { value = getPoolSize(); }
      this.systemReserveValue = value;
    }
  }
  
  /**
   * The amounts are doubles, so this is floating-point division: 256 of 1024 gives 0.25. Each
   * amount is clamped on its own, so the fractions can sum above 1; a poolSize of 0 gives a
   * non-finite fraction.
   */
  public double getPercentHeap() { return this.heapValue / getPoolSize(); }
  public double getPercentMeta() { return this.metaValue / getPoolSize(); }
  public double getPercentRAM() { return this.ramValue / getPoolSize(); }
  public double getPercentCode() { return this.codeValue / getPoolSize(); }
  public double getPercentSystem() { return this.systemReserveValue / getPoolSize(); }
  
  /**
   * Held by every setter while it writes; paint and the getters read the fields without it.
   */
  private final Object valuesMonitor = new Object();
  private double heapValue = 0;
  private double metaValue = 0;
  private double ramValue = 0;
  private double codeValue = 0;
  private double systemReserveValue = 0;
  /**
   * Package-private, and 0 unless the two-argument constructor sets it.
   */
  int version = 0;
}
