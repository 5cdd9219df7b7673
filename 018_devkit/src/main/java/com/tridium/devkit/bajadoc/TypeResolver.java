package com.tridium.devkit.bajadoc;

import com.tridium.help.bajadoc.ActionDoc;
import com.tridium.help.bajadoc.ConstructorDoc;
import com.tridium.help.bajadoc.Doc;
import com.tridium.help.bajadoc.ExecutableDoc;
import com.tridium.help.bajadoc.FieldDoc;
import com.tridium.help.bajadoc.JavaType;
import com.tridium.help.bajadoc.MethodDoc;
import com.tridium.help.bajadoc.Parameter;
import com.tridium.help.bajadoc.PropertyDoc;
import com.tridium.help.bajadoc.Returns;
import com.tridium.help.bajadoc.Throws;
import com.tridium.help.bajadoc.TopicDoc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BInterface;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;

/**
 * TypeResolver is used to bind BajaDoc types to
 * runtime reflection types.
 */
public class TypeResolver
{

  /**
   * Binds the parsed doc entries in info to the loaded class: module, profile, modifiers, category
   * and supertypes, then field, constructor and method types, then slot conversion. The instance
   * fields are overwritten on each call.
   */
  public void resolve(BModule module, RuntimeProfile profile, JavaParser.ClassInfo info)
    throws Exception
  {
    this.module = module;
    this.info = info;
    cls = module.loadClass(info.qualifiedName);

    // global information
    BModule mod = Sys.getModuleForClass(cls);
    // Left null when Sys finds no module for the class.
    info.module = mod==null ? null : mod.getModuleName();
    info.profile = profile.toString();
    info.modifiers = cls.getModifiers();

    //reflect the category
    int cat = 0;
    if (cls.isInterface())
      cat |= 1; // interface
    if (Throwable.class.isAssignableFrom(cls))
      cat |= 2; // exception
    if (BObject.class.isAssignableFrom(cls))
      cat |= 4; // BObject
    if (BInterface.class.isAssignableFrom(cls))
      cat |= 4; // BObject
    info.classCategory = cat;

    // resolveFields must run before resolveSlots, because getSlotFlags reads the Field that
    // resolveField stores in pickle.
    resolveInheritance();
    resolveFields();
    resolveConstructors();
    resolveMethods();

    resolveSlots();
  }

  private void resolveInheritance() throws Exception
  {
    // superclass
    Class superClass = cls.getSuperclass();
    // Class.getSuperclass gives null for interfaces, primitives and java.lang.Object, so
    // superClass stays unset for them.
    if (superClass != null)
      info.superClass = new IntermediateType(superClass);

    // interfaces
    Class[] interfaces = cls.getInterfaces();
    info.interfaces = new IntermediateType[interfaces.length];
    for (int i=0; i<interfaces.length; ++i)
      info.interfaces[i] = new IntermediateType(interfaces[i]);
  }

  private void resolveFields() throws Exception
  {
    if (info.fields.size() == 0) return;

    // get declared field refelection array
    Field[] fields = cls.getDeclaredFields();

    // attempt to match the field doc to a real field
    for (int i=0; i<info.fields.size(); ++i)
      resolveField(info.fields.get(i), fields);
  }

  private void resolveField(FieldDoc doc, Field[] fields) throws Exception
  {
    // ensure this is an unresolved type
    IntermediateType type = (IntermediateType)doc.type();
    // Types that are already resolved are skipped without a warning.
    if (type.isResolved()) return;

    // walk through declared fields and try to resolve one that we pass
    for (int i=0; i<fields.length; ++i)
    {
      Field field = fields[i];
      if (field.getName().equals(doc.name()))
      {
        // Stored so getSlotFlags can later read the static field's value.
        doc.pickle = field;
        resolve(type, field.getType());
        return;
      }
    }

    // we got through all the fields without finding a match
    resolveError(doc);
  }

  private void resolveConstructors() throws Exception
  {
    if (info.constructors.size() == 0) return;

    Constructor[] constructors = cls.getDeclaredConstructors();
    for (int i=0; i<info.constructors.size(); ++i)
      resolveConstructor(info.constructors.get(i), constructors);
  }

  private void resolveConstructor(ConstructorDoc doc, Constructor[] constructors) throws Exception
  {
    // surround this we a big loop cause we try variations if not static
    Parameter[] dParams = doc.parameters();
    // Only a non-static inner class has the implicit outer instance as its first reflected
    // constructor parameter. Top-level and static nested classes match parameters one to one.
    boolean isStatic = !info.isInnerClass || Modifier.isStatic(info.modifiers);
    for (int i=0; i<constructors.length; ++i)
    {
      Class[] params = constructors[i].getParameterTypes();
      if (isStatic)
      {
        // we must have exact match on the parameters
        if (dParams.length != params.length) continue;
        int j=0;
        for (; j<params.length; ++j)
        {
          IntermediateType p = (IntermediateType)dParams[j].type();
          if (!p.match(params[j])) break;
        }
        if (j<params.length) continue;

        // if we pass all the parameter matching, then
        // then resolve each parameter and exception
        for (int j1=0; j1<params.length; ++j1)
          resolve((IntermediateType)dParams[j1].type(), params[j1]);
        resolveThrows(doc, constructors[i].getExceptionTypes());
      }
      else
      {
        // we allow one for outer "this" parameter assumption
        if (dParams.length != params.length-1) continue;
        int j=1;
        for (; j<params.length; ++j)
        {
          IntermediateType p = (IntermediateType)dParams[j-1].type();
          if (!p.match(params[j])) break;
        }
        if (j<params.length) continue;

        // if we pass all the parameter matching, then
        // then resolve each parameter and exception
        for (int j1=1; j1<params.length; ++j1)
          resolve((IntermediateType)dParams[j1-1].type(), params[j1]);
        resolveThrows(doc, constructors[i].getExceptionTypes());
      }

      // bail on first passing match
      return;
    }

    // we got through all the constructors without finding a match
    resolveError(doc);
  }

  private void resolveMethods() throws Exception
  {
    if (info.methods.size() == 0) return;

    Method[] methods = cls.getDeclaredMethods();
    for (int i=0; i<info.methods.size(); ++i)
      resolveMethod(info.methods.get(i), methods);
  }

  private void resolveMethod(MethodDoc doc, Method[] methods) throws Exception
  {
    IntermediateType dRet = (IntermediateType)doc.returns().type();
    Parameter[] dParams = doc.parameters();
    // A method matches on name, every parameter type and the return type; the first match wins.
    for (int i=0; i<methods.length; ++i)
    {
      // match name
      if (!methods[i].getName().equals(doc.name())) continue;

      // we must have exact match on the parameters
      Class[] params = methods[i].getParameterTypes();
      if (dParams.length != params.length) continue;
      int j=0;
      for (; j<params.length; ++j)
      {
         IntermediateType p = (IntermediateType)dParams[j].type();
         if (!p.match(params[j])) break;
      }
      if (j<params.length) continue;

      // check the return type
      Class ret = methods[i].getReturnType();
      if (!dRet.match(ret)) continue;

      // if we pass all the parameter matching, then
      // then resolve each parameter, return, and exception
      for (int j1=0; j1<params.length; ++j1)
        resolve((IntermediateType)dParams[j1].type(), params[j1]);
      resolve(dRet, ret);
      resolveThrows(doc, methods[i].getExceptionTypes());

      // bail on first passing match
      return;
    }

    // we got through all the methods without finding a match
    resolveError(doc);
  }

  /**
   * Each documented throws entry binds to the first declared exception it matches. Entries with no
   * match stay unresolved and produce no warning.
   */
  private void resolveThrows(ExecutableDoc doc, Class[] exceptions) throws Exception
  {
    Throws[] throwList = doc.exceptions();
    for (int i=0; i<throwList.length; ++i)
    {
      IntermediateType type = (IntermediateType)throwList[i].type();
      for (int j=0; j<exceptions.length; ++j)
      {
        if (type.match(exceptions[j]))
        {
          resolve(type, exceptions[j]);
          break;
        }
      }
    }
  }

  /**
   * After a sucessful parse of the java file, the JavaParser
   * optimistically treats the native Baja slot types as fields.
   * We need to convert these to PropertyDoc, ActionDoc, and
   * TopicDoc as appropriate.  PropertyDoc and TopicDoc form
   * off of the given field.  ActionDoc requires a method
   * with the same name and signature.
   */
  private void resolveSlots()
  {
    // walk through declared fields
    ArrayList newFields = new ArrayList();
    // Non-slot fields keep their order, and slot fields that fail to map are kept as plain fields.
    for (int i=0; i<info.fields.size(); ++i)
    {
      // first check if this field is really a native slot type
      FieldDoc field = info.fields.get(i);
      int slotType = fieldToSlotType(field);

      // if not a slot, then just add to new field array
      if (slotType == NOT_SLOT)
      {
        newFields.add(field);
        continue;
      }

      // get the props flags from the actual field value
      int flags = getSlotFlags(field);

      // try to map to appropriate doc
      boolean mapped = true;
      if (slotType == PROPERTY)
      {
        PropertyDoc prop = resolveProperty(field, flags);
        if (prop != null) info.properties.add(prop);
        else mapped = false;
      }
      else if (slotType == ACTION)
      {
        ActionDoc action = resolveAction(field, flags);
        if (action != null) info.actions.add(action);
        else mapped = false;
      }
      else if (slotType == TOPIC)
      {
        TopicDoc topic = resolveTopic(field, flags);
        if (topic != null) info.topics.add(topic);
        else mapped = false;
      }

      // it we couldnt' resolve it as a slot, then just make it a field
      if (!mapped) newFields.add(field);
    }

    // rebuild fields list removing the slots we processed
    info.fields = newFields;
  }

  private PropertyDoc resolveProperty(FieldDoc f, int flags)
  {
    // we know the field points to a runtime Property instance,
    // therefore we can now find our getter method allowing
    // us to determine the declared property type

    // the getter is just get + name capitalized
    String name = f.name();
    // E.g. field "count" looks for "getCount". The property type comes from the getter's
    // documented return type, so with no getter no PropertyDoc is made.
    String getter = "get" + TextUtil.capitalize(name);

    // search for the getter
    for (int i=0; i<info.methods.size(); ++i)
    {
      MethodDoc m = info.methods.get(i);
      if (m.name().equals(getter))
      {
        // we found it, create the new property doc
        JavaType type = m.returns().type();
        return new PropertyDoc(name, flags, type, f.description(), f.tags());
      }
    }

    // couldn't find the getter
    return null;
  }

  private ActionDoc resolveAction(FieldDoc f, int flags)
  {
    // find a method with the same signature as the field
    Parameter param = null;
    Returns ret = null;
    String name = f.name();

    // Takes the first public non-static method with the field's name and zero or one parameter;
    // param stays null for a no-argument action.
    for (int i=0; i<info.methods.size(); ++i)
    {
      MethodDoc m = info.methods.get(i);

      // make sure we like the name
      if (!m.name().equals(name)) continue;

      // make sure it is public and non-static
      if (!m.isPublic() || m.isStatic()) continue;

      // make sure we like the parameter type
      Parameter[] params = m.parameters();
      if (params.length > 1) continue;
      if (params.length == 1) param = params[0];

      // take the return type
      ret = m.returns();

      // WOW, we actually found it
      return new ActionDoc(f.name(), flags, param, ret, f.description(), f.tags());
    }

    // couldn't find the implementation
    return null;
  }

  private TopicDoc resolveTopic(FieldDoc f, int flags)
  {
    // the 'fire' requires the following method to determine
    // the strongly typed declaration:
    //   public void fire<Topic>(<type> event)
    String name = f.name();
    String fire = "fire" + TextUtil.capitalize(name);

    // search for 'fire' method
    for (int i=0; i<info.methods.size(); ++i)
    {
      MethodDoc m = info.methods.get(i);
      if (m.name().equals(fire))
      {
        // make sure it has one parameter
        Parameter[] params = m.parameters();
        // Overloads with another parameter count are skipped, and the search goes on.
        if (params.length != 1) continue;

        // we found it, create the new topic doc
        JavaType eventType = params[0].type();
        return new TopicDoc(name, flags, eventType, f.description(), f.tags());
      }
    }

    // couldn't find the implementation
    return null;
  }

  /**
   * Determine if the specified field corresponds to one
   * of the native Baja slot types and return it's category
   * @return NOT_SLOT, PROPERTY, ACTION, or TOPIC
   */
  private int fieldToSlotType(FieldDoc field)
  {
    // check modifiers - public static final
    if (!field.isPublic() || !field.isStatic() || !field.isFinal())
      return NOT_SLOT;

    // check typename
    String qname = field.type().qualifiedName();
    if (qname.equals("javax.baja.sys.Property")) return PROPERTY;
    if (qname.equals("javax.baja.sys.Action")) return ACTION;
    if (qname.equals("javax.baja.sys.Topic")) return TOPIC;

    // nope
    return NOT_SLOT;
  }

  /**
   * Get the slot flags off the specified field
   * @param doc maps to a BajaDoc Property, Action, or Topic
   * @return the slot's default flags, or 0 if they cannot be read
   */
  private int getSlotFlags(FieldDoc doc)
  {
    try
    {
      // If the field was never resolved, pickle is null and get throws. That and any cast failure
      // land in the catch and yield 0.
      Field field = (Field)doc.pickle;
      Slot slot = (Slot)field.get(null);
      return slot.getDefaultFlags();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return 0;
    }
  }

  private void resolve(IntermediateType type, Class cls) throws Exception
  {
    type.resolve(cls);
  }

  private void resolveError(Doc doc)
  {
    System.out.println("WARNING: Cannot resolve: " + doc);
  }

  private static final int NOT_SLOT = 0;
  private static final int PROPERTY = 1;
  private static final int ACTION = 2;
  private static final int TOPIC = 3;

  private BModule module;
  private JavaParser.ClassInfo info;
  private Class cls;
}
