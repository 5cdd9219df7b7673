// Stand-in for the host framework: bajadoc model, a documented class with its members and slots.
package com.tridium.help.bajadoc;

import java.io.PrintStream;
import java.lang.reflect.Modifier;

/**
 * Keeps the member lists for dump, which prints the class line, then each list one indent deeper,
 * and recurses into inner classes. Type variables, the three extra types and annotations are
 * dropped. Only interfaces is replaced by an empty array when null, so any other null array makes
 * dump throw.
 */
public class ClassDoc
  extends Doc
{
  public ClassDoc(String module, String profile, String name, String packageName, String docModule, int modifiers,
                  JavaType superClass, JavaType[] interfaces, JavaTypeVariable[] typeVariables,
                  JavaType type1, JavaType type2, JavaType type3,
                  PropertyDoc[] properties, ActionDoc[] actions, TopicDoc[] topics, FieldDoc[] fields,
                  FieldDoc[] enumConstants, ConstructorDoc[] constructors, MethodDoc[] methods, ClassDoc[] innerClasses,
                  int classCategory, boolean isInnerClass, DescriptionPart[] description, Tag[] tags, Annotation[] annotations)
  {
    super(name, modifiers, description, tags);
    this.module = module;
    this.profile = profile;
    this.packageName = packageName;
    this.docModule = docModule;
    this.superClass = superClass;
    this.interfaces = interfaces == null ? new JavaType[0] : interfaces;
    this.properties = properties;
    this.actions = actions;
    this.topics = topics;
    this.fields = fields;
    this.enumConstants = enumConstants;
    this.constructors = constructors;
    this.methods = methods;
    this.innerClasses = innerClasses;
    this.classCategory = classCategory;
    this.isInnerClass = isInnerClass;
  }

  /** The whole description text. */
  public String description() { return descriptionText(); }

  /** The first sentence of the description. */
  public String summary()
  {
    String d = description();
    int dot = d.indexOf(". ");
    int nl = d.indexOf('\n');
    int end = dot < 0 ? nl : (nl < 0 ? dot + 1 : Math.min(dot + 1, nl));
    return end < 0 ? d : d.substring(0, end);
  }

  public void dump() { dump(System.out, ""); }

  private void dump(PrintStream out, String indent)
  {
    out.println(indent + (Modifier.isInterface(modifiers()) ? "interface " : "class ") + packageName + "." + name()
      + "  [module=" + module + ", profile=" + profile + ", docModule=" + docModule + ", category=" + classCategory + "]");
    if (superClass != null) out.println(indent + "  extends " + superClass);
    for (JavaType t : interfaces) out.println(indent + "  implements " + t);
    for (Tag t : tags()) out.println(indent + "  " + t);
    for (PropertyDoc d : properties) out.println(indent + "  " + d);
    for (ActionDoc d : actions) out.println(indent + "  " + d);
    for (TopicDoc d : topics) out.println(indent + "  " + d);
    for (FieldDoc d : fields) out.println(indent + "  " + d);
    for (FieldDoc d : enumConstants) out.println(indent + "  " + d);
    for (ConstructorDoc d : constructors) out.println(indent + "  " + d);
    for (MethodDoc d : methods) out.println(indent + "  " + d);
    for (ClassDoc d : innerClasses) d.dump(out, indent + "  ");
  }


  private final String module;
  private final String profile;
  private final String packageName;
  private final String docModule;
  private final JavaType superClass;
  private final JavaType[] interfaces;
  private final PropertyDoc[] properties;
  private final ActionDoc[] actions;
  private final TopicDoc[] topics;
  private final FieldDoc[] fields;
  private final FieldDoc[] enumConstants;
  private final ConstructorDoc[] constructors;
  private final MethodDoc[] methods;
  private final ClassDoc[] innerClasses;
  private final int classCategory;
  private final boolean isInnerClass;
}
