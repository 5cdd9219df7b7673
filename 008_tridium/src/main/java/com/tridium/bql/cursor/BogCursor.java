/*
 * Walks the property tree under a root depth-first and yields only values whose type matches one
 * of the return types, skipping values that BqlUtil excludes. Each nextImpl call advances one
 * step: it descends into the current value's properties when depth allows, or else moves the
 * current cursor on and pops parent cursors from nodeStack when a level runs out. When every
 * return type is a component type, the walk moves with nextComponent and descends only into
 * components; otherwise it visits every property and descends into any complex. With stop set, the
 * children of each returned match are skipped. The slot, value and primitive accessors read the
 * current cursor, so call them only after a next call returns true.
 */
package com.tridium.bql.cursor;

import com.tridium.bql.util.BqlUtil;

import java.util.Stack;

import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BogCursor
  implements SlotCursor<Slot>
{
  /** Return all components on the BComplex being cursored over. */
  public static final int ALL = Integer.MAX_VALUE;

  /** Construct for the specified root, cursoring to all depths. */
  public BogCursor(BComponent root, Context context) 
  {
    this(root, ALL, null, false, context);
  }
  
  public BogCursor(BComplex root, int depth, Type[] returnTypes, boolean stop, Context context)
  {
    this.root      = root;
    this.depth     = depth;
    // A null or empty array falls back to BComponent, so the short constructor returns components
    // only.
    this.returnTypes = returnTypes == null || returnTypes.length == 0 ? new Type[] { BComponent.TYPE } : returnTypes;
    this.stop      = stop;
    this.context   = context;

    // Note: if all the types in the returnTypes are BComponents, we can do a faster traversal.  Otherwise
    // use the BComplex methods.
    componentOnly = true;
    // componentOnly stays true only if every return type is a BComponent type. A single
    // non-component type switches the walk to visiting all properties.
    for(int i=0; i<this.returnTypes.length; i++)
    {
      if (!this.returnTypes[i].is(BComponent.TYPE))
      {
        componentOnly = false;
        break;
      }
    }
  }
  
  public Context getContext()
  {
    return context;
  }

  public BComplex root() { return root; }

  public BObject target() 
  { 
    return current.target(); 
  }

  public boolean next()
  {
    return next(returnTypes);
  }

  public boolean nextObject()
  {
    while(next(returnTypes))
    {
      // 7 is the type access of object-typed slots
      if (getTypeAccess() == 7) return true;
    }
    return false;
  }

  public boolean nextComponent()
  {
    while(next(returnTypes))
    {
      if (get().isComponent()) return true;
    }
    return false;
  }

  public boolean next(Class c)
  {
    while(next(returnTypes))
    {
      BObject o = get();
      if (c.isInstance(o)) return true;
    }
    return false;
  }

  //////////////////////////////////////////////////////////////////
  // Implementation
  //////////////////////////////////////////////////////////////////
    
  public boolean next(Type[] returnTypes)
  {
    while(nextImpl())
    {
      BObject o = get();
      if (BqlUtil.excludeFromResults(o)) continue;

      // add check for matching types
      if (!isMatch(o, returnTypes)) continue;

      // matched
      if (stop) stopped = true;
      return true;
    }

    return false;
  }

  private boolean nextImpl() 
  {
    // close sets depth to zero, so every later call returns false.
    if (depth == 0) return false;  // already at bottom

    // On the first call the walk starts at the root's properties. The first child found is
    // returned without a descent check.
    if (current == null)
    {
      if (!root.isComplex()) return false;
      current = root.asComplex().getProperties();
      if (componentOnly)
      {
        return current.nextComponent();
      }
      else
      {
        return current.next();
      }
    }

    BComplex  newRoot      = null;
    SlotCursor newRootProps = null;
    boolean    hasProps    = false;
    // currentDepth counts levels below the root's children and starts at 0. With depth 2, a child
    // at level 0 may be entered because 0+1<2, but its children at level 1 may not, because 1+1 is
    // not below 2.
    if (!stopped && currentDepth+1 < depth && (componentOnly ? current.get().isComponent() : current.get().isComplex()))
    {
      newRoot = (BComplex)current.get();
      newRootProps = null;
      newRootProps = newRoot.getProperties();
      if (componentOnly)
      {
        if (newRootProps.nextComponent()) hasProps = true;
      }
      else
      {
        if (newRootProps.next()) hasProps = true;
      }
    }
    
    // The flag is cleared before moving on, so stopping affects only the value that matched.
    stopped = false;    
    if (hasProps)
    {
      // Only a value with at least one visitable property is entered. Its first property becomes
      // the current position, and the parent cursor is saved so the walk can resume from it later.
      currentDepth++;
      
      if (nodeStack == null) nodeStack = new Stack();
      nodeStack.push(current);
      
      current = newRootProps;
      return true;
    }
    
    // When a level runs out, the parent cursor resumes where it left off and tries its next
    // sibling. A missing or empty stack means the walk is over.
    while(componentOnly ? !current.nextComponent() : !current.next())
    {
      if (nodeStack == null) return false;
      if (nodeStack.empty()) return false;
      
      current = (SlotCursor)nodeStack.pop();
      currentDepth--;
    }
    
    return true;
  }
  
  private boolean isMatch(BObject o, Type[] types) 
  {
    for(int i=0; i<types.length; i++)
      if (o.getType().is(types[i])) return true;
    return false;
  }

  public Slot slot()                { return current.slot(); }
  public Property property()        { return current.property(); }
  public int getTypeAccess()        { return current.getTypeAccess(); }
  public BValue get()               { return current.get(); }

  public void close()
  {
    depth = 0;
    current = null;
  }

  //////////////////////////////////////////////////////////////////
  // Primitive Fast Accessors
  //////////////////////////////////////////////////////////////////
  
  public boolean getBoolean() { return current.getBoolean();  }
  public int     getInt()     { return current.getInt();     }
  public long    getLong()    { return current.getLong();    }
  public float   getFloat()   { return current.getFloat();   }
  public double  getDouble()  { return current.getDouble();  }
  public String  getString()  { return current.getString();  }
  public Action  action()     { return slot().asAction();    }
  public Topic   topic()      { return slot().asTopic();     }

  private BComplex root;
  private int depth;
  private Type[] returnTypes;
  private boolean componentOnly;

  private boolean stopped = false;
  private SlotCursor<Property> current;
  private int currentDepth = 0;
  private Stack nodeStack;
  private boolean stop;
  private Context context;
}
