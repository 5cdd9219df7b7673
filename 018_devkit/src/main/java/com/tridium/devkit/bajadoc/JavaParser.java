/*
 * Parses one Java source file into a ClassDoc, using a recursive-descent parser over Tokenizer
 * tokens with one token of lookahead held in cur and peek. The parser records the package name and
 * skips imports. It then takes the last doc comment before the first class or interface and walks
 * its members: constructors, methods, fields and nested types, keeping signatures and doc text
 * while skipping bodies and initializers by counting braces. Nested types are parsed recursively
 * on a stack of ClassInfo, with info naming the innermost one. Each finished class goes through
 * TypeResolver and becomes a ClassDoc. parse must run first, since it sets the module, profile and
 * doc module name used throughout.
 */
package com.tridium.devkit.bajadoc;

import com.tridium.help.bajadoc.ActionDoc;
import com.tridium.help.bajadoc.Annotation;
import com.tridium.help.bajadoc.ClassDoc;
import com.tridium.help.bajadoc.ConstructorDoc;
import com.tridium.help.bajadoc.DescriptionPart;
import com.tridium.help.bajadoc.FieldDoc;
import com.tridium.help.bajadoc.JavaType;
import com.tridium.help.bajadoc.JavaTypeVariable;
import com.tridium.help.bajadoc.MethodDoc;
import com.tridium.help.bajadoc.Parameter;
import com.tridium.help.bajadoc.PropertyDoc;
import com.tridium.help.bajadoc.Returns;
import com.tridium.help.bajadoc.Tag;
import com.tridium.help.bajadoc.Throws;
import com.tridium.help.bajadoc.TopicDoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Stack;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;

public class JavaParser
{
  /**
   * Stores the module, profile and doc module name used later for type resolution and ClassDoc
   * building, reads the whole file into a char array, and parses the first class declaration that
   * follows the package and imports.
   */
  public ClassDoc parse(BModule module, RuntimeProfile profile, File file, String docModuleName)
    throws Exception
  {
    this.module        = module;
    this.profile       = profile;
    this.docModuleName = docModuleName;

    // The buffer is sized from the file length in bytes; the loop keeps reading because one read
    // call may return fewer chars than asked, and it stops early at end of stream.
    char[] buf = new char[(int)file.length()];
    BufferedReader reader = new BufferedReader(new FileReader(file));
    for(int offset = 0; offset < buf.length;)
    {
      int count = reader.read(buf, offset, buf.length-offset);
      if (count == -1) break;
      offset += count;
    }
    reader.close();

    tokenizer = new Tokenizer(file.getName(), buf);
    // The first next() fills peek, and the consume() below shifts it into cur and reads the
    // following token, so afterwards cur and peek hold the first two tokens.
    peek = tokenizer.next();

    consume();

    parsePackage();

    parseImports();

    return parseClass();
  }

  private void parsePackage()
    throws Exception
  {
    // Every token up to and including package is discarded, so a doc comment written before the
    // package statement is not kept.
    skipPast(Token.PACKAGE);
    StringBuffer name = new StringBuffer();
    // Builds the dotted name one identifier at a time: for "package a.b;" it appends "a", sees
    // DOT, appends '.', then "b", and stops at the semicolon, giving "a.b".
    while(true)
    {
      name.append(matchId());
      if (cur.type == Token.SEMICOLON) { consume(); break; }
      else
      {
        name.append('.');
        match(Token.DOT);
      }
    }
    packageName = name.toString();
  }

  private void parseImports()
    throws Exception
  {
    // Each import statement is dropped whole, up to and including its semicolon; nothing from it
    // is stored.
    while(cur.type == Token.IMPORT)
    {
      consume();
      skipPast(Token.SEMICOLON);
    }
  }

  private ClassDoc parseClass()
    throws Exception
  {
    // Only the last doc comment survives, so one written before the imports is replaced by any
    // written after them; javadoc stays null when there is none.
    String javadoc = null;
    while(cur.type == Token.JAVADOC)
    {
      javadoc = cur.value;
      consume();
    }

    // A doc comment may sit between the package line and the imports, so imports are skipped a
    // second time after the first run of comments.
    parseImports();

    while(cur.type == Token.JAVADOC)
    {
      javadoc = cur.value;
      consume();
    }

    CommentParser comment = new CommentParser().parse(javadoc);
    int modifiers = parseModifiers();
    return parseClass(modifiers, comment.description, comment.tags);
  }

  /**
   * Parses one class or interface, top-level or nested, whose modifiers and comment were already
   * read. It pushes a fresh ClassInfo so members land in this class, recurses through parseMember
   * for nested types, and on return pops it and restores info to the enclosing class.
   */
  private ClassDoc parseClass(int modifiers, String description, Tag[] tags)
    throws Exception
  {
    info = new ClassInfo();
    info.modifiers   = modifiers;
    info.description = description;
    info.tags        = tags;
    // A class counts as inner when an enclosing ClassInfo is already on the stack at the moment of
    // the push.
    info.isInnerClass = stack.size() > 0;
    info.docModule = docModuleName;
    stack.push(info);

    // Interfaces get Modifier.INTERFACE added to the bits and a plain class adds nothing; any
    // other token, for example the identifier enum, is rejected with a ParseException.
    if (cur.type == Token.INTERFACE)
    {
      info.modifiers |= Modifier.INTERFACE;
    }
    else if (cur.type == Token.CLASS)
    {
    }
    else
    {
      throw new ParseException("Expecting 'class' or 'interface'", cur);
    }
    consume();

    info.className   = matchId();
    info.packageName = packageName;

    // The stack already holds this class, so the loop covers every level: for package a.b, Outer
    // with nested Inner gives "a.b.Outer$Inner", the first name joined with '.' and each deeper
    // one with '$'.
    StringBuffer s = new StringBuffer(packageName);
    for(int i=0; i<stack.size(); ++i)
    {
      if (i==0) s.append('.');
      else s.append('$');
      s.append(stack.get(i).className);
    }
    info.qualifiedName = s.toString();

    // Any extends or implements clause is skipped token by token up to the opening brace and not
    // recorded here.
    skipTo(Token.LBRACE);
    match(Token.LBRACE);
    // parseMember returns without consuming when it meets this body's closing brace, so the loop
    // sees it and stops.
    while(cur.type != Token.RBRACE)
    {
      parseMember();
    }
    consume();

    // empty statement
    while(cur != null && cur.type == Token.SEMICOLON) consume();

    // Types are resolved only after the whole body, nested classes included, has been read, using
    // the module and profile given to parse.
    new TypeResolver().resolve(module, profile, info);

    ClassDoc doc = info.makeClassDoc();

    // Popping and re-peeking points info back at the enclosing class, so later members of the
    // outer body are added to it; after the outermost class info becomes null.
    stack.pop();
    info = (stack.size() == 0) ? null : stack.peek();

    return doc;
  }

  /**
   * Parses one member and its preceding doc comment into the current ClassInfo. The kind is
   * decided from the tokens after the modifiers. The class name followed by '(' is a constructor,
   * and class or interface starts a nested type. Otherwise a type and name follow, and a '(' after
   * the name makes it a method, else a field.
   */
  private void parseMember()
    throws Exception
  {
    String javadoc = null;
    // As for the class, only the last of several adjacent doc comments is kept.
    while(cur.type == Token.JAVADOC)
    {
      javadoc = cur.value;
      consume();
    }

    CommentParser comment = new CommentParser().parse(javadoc);
    String description = comment.description;
    Tag[] tags      = comment.tags;
    Tag[] paramTags = comment.paramTags;
    Tag[] throwTags = comment.throwTags;
    Tag returnTag   = comment.returnTag;

    // A doc comment just before the closing brace ends here; leaving the brace in place lets
    // parseClass end the body.
    if (cur.type == Token.RBRACE) return; // don't consume

    // A static initializer is recognized by static directly followed by '{'; its body is skipped
    // and nothing is recorded.
    if (cur.type == Token.STATIC && peek.type == Token.LBRACE)
    {
      consume();
      skipBody();
      return; // init block
    }

    int mods = parseModifiers();

    // Example in class Foo: "public Foo(int x)" matches here, while "public Foo create()" does
    // not, because peek is create rather than '(', so Foo is read as a return type.
    if (cur.type == Token.ID && cur.value.equals(info.className) && peek.type == Token.LPAREN)
    {
      consume();
      parseConstructor(mods, description, tags, paramTags, throwTags);
    }
    else if (cur.type == Token.CLASS || cur.type == Token.INTERFACE)
    {
      // Nested types are parsed recursively with the modifiers and comment read here, and the
      // finished ClassDoc is stored in the outer class's list.
      info.innerClasses.add(parseClass(mods, description, tags));
    }
    else
    {
      IntermediateType type = parseType();
      String name = matchId();
      if (cur.type == Token.LPAREN)
      {
        parseMethod(name, mods, type, description, tags, paramTags, throwTags, returnTag);
      }
      else
      {
        // Brackets after a field name add to those after the type, so "int[] a[]" gives dimension
        // 2.
        type.setDimension(type.dimension() + parseArrayDimension());
        parseField(name, mods, type, description, tags);
      }
    }
  }

  /**
   * Skips the rest of the declaration up to its terminating semicolon, initializer included, and
   * records a FieldDoc with the name and type read by parseMember. Further declarators, as in "int
   * a, b;", are skipped along with the initializer.
   */
  private void parseField(String name, int mods, IntermediateType type, String description, Tag[] tags)
    throws Exception
  {
    while(true)
    {
      // A brace-enclosed initializer, such as an array literal or an anonymous class body, is
      // skipped as a unit so semicolons inside it are not taken as the end. For "int[] a = {1,
      // 2};" skipBody takes "{1, 2}" and ";" and returns true, completing the field.
      if (cur.type == Token.LBRACE)
      {
        if (skipBody()) break; // handle array init
      }

      if (cur.type == Token.SEMICOLON)
      {
        consume();
        break;
      }

      consume();
    }

    info.fields.add(new FieldDoc(name, mods, type, DescriptionPart.makeBasicText(description), tags, Annotation.none));
  }

  /**
   * Called with cur on '(' once the constructor name has been consumed; records parameters and
   * throws with their doc text, then skips a body or accepts a bare semicolon.
   */
  private void parseConstructor(int mods, String description, Tag[] tags, Tag[] paramTags, Tag[] throwTags)
    throws Exception
  {
    Parameter[] params = parseParams(paramTags);
    Throws[] exceptions = parseThrows(throwTags);
    if (cur.type == Token.SEMICOLON)
      consume();
    else
      skipBody();

    info.constructors.add(new ConstructorDoc(info.className, mods,
        false, params,
        exceptions,
        DescriptionPart.makeBasicText(description),
        tags, Annotation.none));
  }

  private void parseMethod(String name, int mods, IntermediateType returnType, String description, Tag[] tags, Tag[] paramTags, Tag[] throwTags, Tag returnTag)
    throws Exception
  {
    Parameter[] params = parseParams(paramTags);
    returnType.setDimension(returnType.dimension() + parseArrayDimension());
    Throws[] exceptions = parseThrows(throwTags);
    if (cur.type == Token.SEMICOLON)
      consume();
    else
      skipBody();

    DescriptionPart[] returnDescription = null;
    if (returnTag != null) returnDescription = returnTag.value();
    Returns returns = new Returns(returnType, returnDescription);

    info.methods.add(new MethodDoc(name, mods,
        false, new JavaTypeVariable[0], params, exceptions, returns,
        DescriptionPart.makeBasicText(description), tags, Annotation.none));
  }

  private Parameter[] parseParams(Tag[] tags)
    throws Exception
  {
    match(Token.LPAREN);

    if (cur.type == Token.RPAREN)
    {
      consume();
      return Parameter.none;
    }

    ArrayList<Parameter> list = new ArrayList<Parameter>();
    while(true)
    {
      if (cur.type == Token.FINAL) consume();
      IntermediateType type = parseType();
      String  name = matchId();
      type.setDimension(type.dimension() + parseArrayDimension());

      DescriptionPart[] description = null;
      for(int i=0; i<tags.length; ++i)
        if (tags[i].name().equals(name))
        {
          description = tags[i].value();
          break;
        }

      list.add(new Parameter(name, type, description, Annotation.none));

      if (cur.type == Token.RPAREN)
      {
        match(Token.RPAREN);
        return list.toArray(new Parameter[list.size()]);
      }
      else
      {
        match(Token.COMMA);
      }
    }
  }

  private Throws[] parseThrows(Tag[] tags)
    throws Exception
  {
    if (cur.type != Token.THROWS && tags.length == 0) return Throws.none;

    ArrayList<Throws> list = new ArrayList<Throws>();
    if (cur.type == Token.THROWS)
    {
      consume();
      while(true)
      {
        JavaType type = parseType();

        DescriptionPart[] description = null;
        // A matched tag is set to null so it is not attached twice and does not reappear among the
        // leftovers below; this changes the caller's array in place.
        for(int i=0; i<tags.length; ++i)
          if (tags[i] != null && tags[i].name().equals(type.name()))
          {
            description = tags[i].value();
            tags[i] = null;
            break;
          }

        list.add(new Throws(type, description));

        if (cur.type != Token.COMMA) break;
        consume();
      }
    }

    // check if anything left over from throwTags
    for(int i=0; i<tags.length; ++i)
    {
      // Tags that matched no declared exception still become entries, typed from the tag name
      // alone: "throws IOException" with tags for IOException and SecurityException yields
      // IOException with its text, then SecurityException.
      if (tags[i] == null) continue;
      JavaType type = new IntermediateType(tags[i].name());
      list.add(new Throws(type, tags[i].value()));
    }

    return list.toArray(new Throws[list.size()]);
  }

  private int parseModifiers()
    throws Exception
  {
    return parseModifiers(0);
  }

  /**
   * Consumes modifier keywords in any order, recursing once per keyword and OR-ing the matching
   * java.lang.reflect.Modifier bit into mods, until the first non-modifier token; strictfp and
   * volatile are consumed but add no bit. Example: "public static final" gives PUBLIC | STATIC |
   * FINAL.
   */
  private int parseModifiers(int mods)
    throws Exception
  {
    switch(cur.type)
    {
      case Token.ABSTRACT:   consume(); return parseModifiers(mods | Modifier.ABSTRACT);
      case Token.FINAL:      consume(); return parseModifiers(mods | Modifier.FINAL);
      case Token.NATIVE:     consume(); return parseModifiers(mods | Modifier.NATIVE);
      case Token.PRIVATE:    consume(); return parseModifiers(mods | Modifier.PRIVATE);
      case Token.PROTECTED:  consume(); return parseModifiers(mods | Modifier.PROTECTED);
      case Token.PUBLIC:     consume(); return parseModifiers(mods | Modifier.PUBLIC);
      case Token.STATIC:     consume(); return parseModifiers(mods | Modifier.STATIC);
      case Token.SYNCHRONIZED: consume(); return parseModifiers(mods | Modifier.SYNCHRONIZED);
      case Token.TRANSIENT : consume(); return parseModifiers(mods | Modifier.TRANSIENT);
      case Token.STRICTFP: consume(); return parseModifiers(mods);
      case Token.VOLATILE: consume(); return parseModifiers(mods);
    }
    return mods;
  }

  private IntermediateType parseType()
    throws Exception
  {
    IntermediateType type = parseTypeBase();
    type.setDimension(parseArrayDimension());
    return type;
  }

  /**
   * Primitives and void map to fixed IntermediateType values. A name with no dot after it becomes
   * a single-identifier type; otherwise identifiers and dots are joined until an identifier is not
   * followed by a dot, so "java.util.List" becomes one type with that full name.
   */
  private IntermediateType parseTypeBase()
    throws Exception
  {
    switch(cur.type)
    {
      case Token.BYTE:    consume(); return IntermediateType.makeByte();
      case Token.CHAR:    consume(); return IntermediateType.makeChar();
      case Token.SHORT:   consume(); return IntermediateType.makeShort();
      case Token.INT:     consume(); return IntermediateType.makeInt();
      case Token.LONG:    consume(); return IntermediateType.makeLong();
      case Token.FLOAT:   consume(); return IntermediateType.makeFloat();
      case Token.DOUBLE:  consume(); return IntermediateType.makeDouble();
      case Token.BOOLEAN: consume(); return IntermediateType.makeBoolean();
      case Token.VOID:    consume(); return IntermediateType.makeVoid();
    }
    if (peek.type != Token.DOT)
      return new IntermediateType(matchId());
    StringBuffer s = new StringBuffer();
    while(true)
    {
      s.append(matchId());
      if (cur.type == Token.DOT)
      {
        consume();
        s.append('.');
      }
      else
      {
        return new IntermediateType(s.toString());
      }
    }
  }

  /**
   * Counts "[]" pairs: "[][]" returns 2 and no bracket returns 0; a '[' not followed by ']' raises
   * ParseException.
   */
  private int parseArrayDimension()
    throws Exception
  {
    int dim = 0;
    while(cur.type == Token.LBRACKET)
    {
      ++dim;
      consume();
      match(Token.RBRACKET);
    }
    return dim;
  }

//////////////////////////////////////////////////////////////////////////
// Utils
//////////////////////////////////////////////////////////////////////////

  private void consume()
    throws Exception
  {
    // cur is the token being examined and peek the one after it; peek becomes null once the
    // tokenizer is exhausted.
    cur = peek;
    peek = tokenizer.next();
  }

  private void match(int type)
    throws Exception
  {
    verify(type);
    consume();
  }

  /**
   * Returns cur's identifier text and advances, or raises ParseException carrying cur's line and
   * column.
   */
  private String matchId()
    throws Exception
  {
    if (cur.type != Token.ID)
      throw new ParseException("Expecting identifier", cur);

    String value = cur.value; consume();
    return value;
  }

  private void verify(int type)
    throws Exception
  {
    if (cur.type != type)
      throw new ParseException("Expecting \"" + Token.TYPES[type] + "\"", cur);
  }

  /**
   * Leaves cur on the first token of the given type without consuming it, whereas skipPast below
   * also consumes that token.
   */
  private void skipTo(int type)
    throws Exception
  {
    while(cur.type != type) consume();
  }

  private void skipPast(int type)
    throws Exception
  {
    while(true)
    {
      if (cur.type == type) { consume(); break; }
      consume();
    }
  }

  /**
   * Skips a brace-delimited block starting at its '{' by counting nesting depth: for "{ a { b } c
   * }" depth goes 1, 2, 1, 0 and the final '}' is consumed. It then eats any run of semicolons and
   * reports whether it did, which parseField uses to tell that a declaration has ended.
   */
  private boolean skipBody()
    throws Exception
  {
    match(Token.LBRACE);
    int depth = 1;
    while(true)
    {
      if (cur.type == Token.RBRACE) depth--;
      if (depth == 0)
      {
        consume();
        break;
      }
      else
      {
        if (cur.type == Token.LBRACE) depth++;
        consume();
      }
    }
    if (cur.type != Token.SEMICOLON) return false; // don't consume
    while(cur.type == Token.SEMICOLON) consume();
    return true; // consumed
  }

//////////////////////////////////////////////////////////////////////////
// Main
//////////////////////////////////////////////////////////////////////////

  public static void main(String[] args)
    throws Exception
  {
    // Command-line driver for one file: loads the module by name, reads the profile name, and
    // prints the ClassDoc dump followed by its description and summary.
    if (args.length < 4)
    {
      System.out.println("usage: JavaParser <moduleName> <profile> <javaFile> <docModuleName>");
      return;
    }

    BModule module = Sys.loadModule(args[0]);
    RuntimeProfile profile = RuntimeProfile.valueOf(args[1]);
    File file = new File(args[2]);
    String docModuleName = args[3];

    ClassDoc doc = new JavaParser().parse(module, profile, file, docModuleName);
    doc.dump();

    System.out.println("----");
    System.out.println(doc.description());
    System.out.println("----");
    System.out.println(doc.summary());
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  /**
   * Temporary state while parsing class.
   */
  public static class ClassInfo
  {
    /**
     * Copies the collected lists into arrays to build the ClassDoc, passing empty type variables
     * and JavaType.NONE for three type slots.
     */
    public ClassDoc makeClassDoc()
    {
      return new ClassDoc(
        module, profile, className, packageName, docModule, modifiers, superClass, interfaces,
        new JavaTypeVariable[0],
        JavaType.NONE, JavaType.NONE, JavaType.NONE,
        properties.toArray(new PropertyDoc[properties.size()]),
        actions.toArray(new ActionDoc[actions.size()]),
        topics.toArray(new TopicDoc[topics.size()]),
        fields.toArray(new FieldDoc[fields.size()]),
        enumConstants.toArray(new FieldDoc[enumConstants.size()]),
        constructors.toArray(new ConstructorDoc[constructors.size()]),
        methods.toArray(new MethodDoc[methods.size()]),
        innerClasses.toArray(new ClassDoc[innerClasses.size()]),
        classCategory, isInnerClass, DescriptionPart.makeBasicText(description),
        tags, Annotation.none);
    }

    String module;
    String profile;
    String className;
    String qualifiedName;
    String packageName;
    String docModule;
    int modifiers;
    JavaType superClass;
    JavaType[] interfaces;

    /**
     * fields, constructors, methods and innerClasses are appended to by parseMember and its
     * helpers as members are read.
     */
    ArrayList<PropertyDoc> properties       = new ArrayList<PropertyDoc>();
    ArrayList<ActionDoc>   actions          = new ArrayList<ActionDoc>();
    ArrayList<TopicDoc>    topics           = new ArrayList<TopicDoc>();
    ArrayList<FieldDoc>    fields           = new ArrayList<FieldDoc>();
    ArrayList<FieldDoc>    enumConstants    = new ArrayList<FieldDoc>();
    ArrayList<ConstructorDoc> constructors  = new ArrayList<ConstructorDoc>();
    ArrayList<MethodDoc>   methods          = new ArrayList<MethodDoc>();
    ArrayList<ClassDoc>    innerClasses     = new ArrayList<ClassDoc>();

    int classCategory;
    boolean isInnerClass;
    String description;
    Tag[] tags;
  }

  /**
   * Holds one ClassInfo per class being parsed, outermost at the bottom; info equals its top, or
   * null when it is empty.
   */
  private Stack<ClassInfo> stack = new Stack<ClassInfo>();
  /**
   * Set by parsePackage and copied into each class, nested ones included, where it prefixes the
   * qualified name.
   */
  private String packageName;
  private ClassInfo info; // current stack.peek();

  /// current document being parsed
  private BModule      module;
  /**
   * Set by parse for the current file; module and profile are passed to TypeResolver and
   * docModuleName is copied into each ClassInfo.
   */
  private RuntimeProfile profile;
  private String       docModuleName;

  /// parser state
  private Tokenizer tokenizer;
  /**
   * parseMember looks at peek to tell static blocks and constructors apart from other members.
   */
  private Token peek;
  private Token cur;
}
