/*
 * Builds and holds, for one Java class, a map from script name to ScriptField that describes what
 * a script may read from instances of that class. Construction can reflect over public instance
 * fields, public getters that take no argument or a single Context and return a value, and, for
 * BBitString types, the bits of the type's instance. Lookups and listings then read that map, and
 * subclasses may add per-instance fields on top of it. A static table gives certain names flag
 * 256, which getFields uses to pick the operator subset.
 */
package com.tridium.script;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BBitString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

/**
 * ScriptFields
 *
 */
public class ScriptFields                      
{                                          

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////     

  public ScriptFields(Class cls)
  {  
    this(cls, true);
  }
  
  /**
   * With introspect false the map starts empty and a subclass has to supply the fields itself.
   */
  public ScriptFields(Class cls, boolean introspect)
  {  
    this.cls = cls;
    if (introspect)
      introspect(cls);
  }
  
  public Class getScriptClass() { return cls; }

//////////////////////////////////////////////////////////////////////////
// API
//////////////////////////////////////////////////////////////////////////     

  public ScriptField getField(Object target, String name)
  {
    // The target is not consulted here; the result is the class-level entry, or null.
    return (ScriptField)scriptFields.get(name);
  }
  
  public final ScriptField[] getFields(Object target)
  {
    return getFields(target, false);
  }
  
  public ScriptField[] getFields(Object target, boolean operatorOnly)
  {
    // get all fields
    if( !operatorOnly )
      return (ScriptField[]) scriptFields.values().toArray(new ScriptField[scriptFields.size()]);
        
    // only include fields with the operator flag (0x100)
    ArrayList opFields = new ArrayList(scriptFields.size());
    for(Iterator i=scriptFields.values().iterator(); i.hasNext();)
    {
      ScriptField field = (ScriptField)i.next();
      int flags = field.scriptFlags(target);
      // 0x100 is 256, the value stored in fieldFlags and returned by the bit fields, so this keeps
      // fields such as class or toString and drops those whose flags lack that bit.
      if( (flags & 0x100) != 0 )
        opFields.add(field);
    } 
    
    return (ScriptField[]) opFields.toArray(new ScriptField[opFields.size()]);     
    
  }
  
  protected void addField(ScriptField field)
  {      
    // Keys are script names, so a second field with the same name replaces the first.
    scriptFields.put(field.scriptName(), field);
  }                             
  
  protected void removeField(ScriptField field)
  {      
    scriptFields.remove(field.scriptName());
  }
  
//////////////////////////////////////////////////////////////////////////
// Introspection
//////////////////////////////////////////////////////////////////////////     
  
  private void introspect(Class cls)
  {
    try
    {
      // fields
      Field[] fields = cls.getFields();
      for(int i=0; i<fields.length; ++i)
      {
        Field field = fields[i];
        
        String name = field.getName();
        BModule module = Sys.getModuleForClass(field.getDeclaringClass());
	    	String moduleName = (module == null) ? null : module.getModuleName();
        
        // Only per-instance values are exposed; static fields are skipped.
        if (!isPublic(field) || isStatic(field)) continue;
        
        addField(new FieldField(name, field, moduleName));
      }
      
      // methods
      Method[] methods = cls.getMethods();
      for(int i=0; i<methods.length; ++i)
      {
        Method method = methods[i];
        String name = method.getName();
        BModule module = Sys.getModuleForClass(method.getDeclaringClass());
	    	String moduleName = (module == null) ? null : module.getModuleName();
        if (!isPublic(method) || isStatic(method)) continue;
        Class[] paramTypes = method.getParameterTypes();
        boolean useContext = false;
        // Accepted signatures are no parameters, or exactly one Context parameter, which is then
        // passed through on each read; any other signature is skipped.
        if (paramTypes.length > 1) continue;
        if (paramTypes.length == 1)
        {
          if (paramTypes[0].equals(Context.class))
            useContext = true;
          else   
            continue;
        }
        if (method.getReturnType() == void.class) continue;
        
        // A get prefix is stripped and the rest decapitalized, so getDisplayName becomes
        // displayName and getClass becomes class; a method named just get keeps its name.
        if (name.startsWith("get") && name.length() > 3) 
          name = TextUtil.decapitalize(name.substring(3));
        // Public fields were added first, so a field beats a getter with the same derived name,
        // and among methods the first one seen wins; getMethods returns methods in no set order,
        // so with both getX() and getX(Context) either one may be kept.
        if (scriptFields.get(name) != null) continue;
          
        if (useContext)
          addField(new ContextBeanField(name, method, null, moduleName));
        else
        addField(new BeanField(name, method, null, moduleName));
      }

      // bit string
      if (BBitString.class.isAssignableFrom(cls))
      {
        // Bits come from the type's instance, so each ordinal it defines becomes a field named by
        // its tag, read later from whatever target is passed.
        BBitString bs = (BBitString)Sys.getType(cls).getInstance();
        int[] ords = bs.getOrdinals();
        for(int i=0; i<ords.length; ++i)
          addField(new BitField(ords[i], bs));
      }
    }
    catch(Throwable e)
    {
      // Any failure stops introspection; fields added before it stay in the map.
      System.out.println("ScriptSupport.introspect(" + cls.getName() +")");
      e.printStackTrace();
    }
  }  
  
  static boolean isPublic(Member member)
  {
    return Modifier.isPublic(member.getModifiers());
  }  
  
  static boolean isStatic(Member member)
  {
    return Modifier.isStatic(member.getModifiers());
  }
  
//////////////////////////////////////////////////////////////////////////
// IntrospectedField
//////////////////////////////////////////////////////////////////////////     
  
  abstract static class IntrospectedField
    implements ScriptField
  {                  
    IntrospectedField(String name, String moduleName) 
    { 
      this.name = name; 
      this.moduleName = moduleName;
    }
    
    public boolean isProperty() { return false; }
    
    public boolean isReusable() { return true; }
    
    public String  scriptName() { return name; }
    
    /**
     * The language comes from the context when given, else the system default; with no module
     * name, or no lexicon entry under the field name, the friendly form of the name is used.
     */
    public String scriptDisplayName(Object target, Context cx) 
    {
      String lang = null;
  		if (cx != null) lang = cx.getLanguage();
		  if (lang == null) lang = Sys.getLanguage();
  	  if (moduleName == null) return friendlyName();
  	  String n = Lexicon.make(moduleName, lang).get(name);
  	  if (n != null) return n;
      return friendlyName();
    }               
    
    public String friendlyName()
    {
      if (friendly == null) friendly = TextUtil.toFriendly(name);
      return friendly;
    }
    
    public int scriptFlags(Object target) 
    {                                  
      // Flags depend only on the name, through the shared fieldFlags table; unlisted names get 0.
      Integer flags = (Integer)fieldFlags.get(name);
      if( flags == null )
        return 0;
      else
        return flags.intValue();
    }
    
    public BFacets scriptFacets(Object target) { return BFacets.NULL; }
    String name;
    String friendly;
    String moduleName;
  }

//////////////////////////////////////////////////////////////////////////
// FieldField
//////////////////////////////////////////////////////////////////////////     
  
  static class FieldField
    extends IntrospectedField
  {    
    FieldField(String name, Field field, String moduleName) 
    { 
      super(name, moduleName); 
      
      this.field = field; 
    }                                  
    
    public Class scriptType() { return field.getType(); }
    
    public Object scriptGet(Object target, Context cx)
      throws Exception
    {
      // Reads and writes go straight through reflection on the given target, so the target must be
      // an instance of the field's declaring class.
      return field.get(target);
    }
    
    public Object scriptSet(Object target, Object value)
      throws Exception
    {
      field.set(target, value);
      return value;
    }
    
    Field field;
  }
  
//////////////////////////////////////////////////////////////////////////
// Field Flags
//////////////////////////////////////////////////////////////////////////     
  
  static HashMap fieldFlags = initFieldFlags();
  
  /**
   * Every listed name gets 256, the 0x100 bit that getFields filters on; keys are script names
   * after get-stripping, so toString keeps its name while getType is matched as type.
   */
  static HashMap initFieldFlags()
  {                       
    Integer opFlag = new Integer(256);
    HashMap flags = new HashMap();
    flags.put("class",        opFlag);
    flags.put("isNull",       opFlag);
    flags.put("toString",     opFlag);
    flags.put("type",         opFlag);
    flags.put("absoluteOrd",  opFlag);
    flags.put("displayName",  opFlag);
    flags.put("handle",       opFlag);
    flags.put("handleOrd",    opFlag);
    flags.put("host",         opFlag);
    flags.put("name",         opFlag);
    flags.put("navOrd",       opFlag);
    flags.put("navParent",    opFlag); 
    flags.put("ordinal",      opFlag);
    flags.put("ordInHost",    opFlag);
    flags.put("ordInSession", opFlag);
    flags.put("ordInSpace",   opFlag);
    flags.put("parent",       opFlag);
    flags.put("slotPath",     opFlag);
    flags.put("slotPathOrd",  opFlag);
    flags.put("tag",          opFlag);
    flags.put("toPathString", opFlag);
    return flags;
  }
  
//////////////////////////////////////////////////////////////////////////
// BeanField
//////////////////////////////////////////////////////////////////////////     
  
  static class BeanField
    extends IntrospectedField
  {           
    BeanField(String name, Method getter, Method setter, String moduleName) 
    { 
      super(name, moduleName); 

      this.getter = getter; 
      this.setter = setter; 
      
      // Flags are resolved once here, since they depend only on the name.
      Integer f = (Integer)fieldFlags.get(name); 
      if( f == null ) flags = 0; else flags = f.intValue(); 
    }           
    
    public Class scriptType() { return getter.getReturnType(); }
    
    public Object scriptGet(Object target, Context cx)
      throws Exception
    {
      try
      {
        // If the getter itself throws, the class name of that exception is returned as the value
        // instead of being propagated.
        return getter.invoke(target);
      }
      catch(InvocationTargetException e)
      {
        return e.getTargetException().getClass().getName();
      }
    }
    
    public Object scriptSet(Object target, Object value)
      throws Exception
    {
      // Fields built by introspect get a null setter, so they take this branch.
      if (setter == null)
        throw new UnsupportedOperationException("Field is readonly");
      setter.invoke(target, value);
      return value;
    }
    
    public int scriptFlags(Object target) 
    {                                  
      return flags;
    }
                    
    Method getter;
    Method setter;    
    int flags;
  }
  
//////////////////////////////////////////////////////////////////////////
// ContextBeanField
//////////////////////////////////////////////////////////////////////////     
  
  static class ContextBeanField
    extends BeanField
  {           
    ContextBeanField(String name, Method getter, Method setter, 
                     String moduleName) 
    { 
      super(name, getter, setter, moduleName); 
    }           
    
    public Object scriptGet(Object target, Context cx)
      throws Exception
    {
      try
      {
        Object[] param = {cx};
        // The script's context is passed as the single argument, matching the one-Context
        // signature accepted in introspect.
        return getter.invoke(target, param);
      }
      catch(InvocationTargetException e)
      {
        return e.getTargetException().getClass().getName();
      }
    }

    public Object scriptSet(Object target, Object value)
      throws Exception
    {
      if (setter == null)
        throw new UnsupportedOperationException("Field is readonly");
      setter.invoke(target, value);
      return value;
    }
  }

  public class BitField
    implements ScriptField
  {                             
    public BitField(int ordinal, BBitString bitString)
    {
      this.ordinal   = ordinal;
      this.bitString = bitString;
      // The tag is read once from the BBitString given here and becomes the script name, while
      // reads use the target instead, so one field serves every instance of the type.
      this.tag       = bitString.getTag(ordinal);
    }

    public String scriptName() { return tag; }

    public String scriptDisplayName(Object target, Context cx)
    {
      return bitString.getDisplayTag(ordinal, cx);
    }

    public boolean isProperty() { return false; }

    public boolean isReusable() { return true; }

    public Class scriptType() { return BBoolean.class; }

    public Object scriptGet(Object target, Context cx)
      throws Exception
    {
      BBitString bs = (BBitString)target;
      // The bit at this field's ordinal maps to BBoolean TRUE or FALSE.
      return bs.getBit(ordinal) ? BBoolean.TRUE : BBoolean.FALSE;
    }

    public int scriptFlags(Object target)
    {
      // Bit fields always carry the 0x100 flag, so they appear in operator-only listings.
      return 256;
    }

    public BFacets scriptFacets(Object target)
    {
      return BFacets.NULL;
    }

    private int ordinal;
    private BBitString bitString;
    private String tag;
  }

  public class NoBitsField
    implements ScriptField
  {
    public NoBitsField(BBitString bitString)
    {
      // Named by the empty tag, this field answers whether the target equals the instance with no
      // bits set.
      this.tag   = bitString.getEmptyTag();
      this.empty = bitString.getInstance(new int[0]);
    }

    public String scriptName() { return tag; }

    public String scriptDisplayName(Object target, Context cx)
    {
      return tag;
    }

    public boolean isProperty() { return false; }

    public boolean isReusable() { return true; }

    public Class scriptType() { return BBoolean.class; }

    public Object scriptGet(Object target, Context cx)
      throws Exception
    {
      return empty.equals(target) ? BBoolean.TRUE : BBoolean.FALSE;
    }

    public int scriptFlags(Object target)
    {
      return 256;
    }

    public BFacets scriptFacets(Object target)
    {
      return BFacets.NULL;
    }

    private String tag;
    private BBitString empty;
  }
  
//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////     
  
  private Class cls;
  /**
   * Once a table is cached it is shared by every lookup for the class; ComplexScriptFields copies
   * it before adding per-instance entries.
   */
  protected HashMap scriptFields = new HashMap();
  
}
