/*
 * Builds a Graphviz dot graph of one package's class hierarchy. main lists the files in
 * directory/package, loads each as a class from the classpath, and resolveSymbol records it in a
 * ClassList together with its superclass chain and its interfaces. The list is then walked twice
 * while writing a file named after the package. The first pass resolves each entry and writes node
 * declarations. The second writes superclass and interface edges, so every node is declared before
 * any edge.
 */
package DotClass;

import ObreLio.ClassInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Main {
  public static void resolveSymbol(ClassList list, Class klasse) {
    // Recursion ends here, because getSuperclass gives null for interfaces and primitives.
    if (klasse == null) return;
    if (klasse.getName().equals("java.lang.Object")) {
      list.add(new ClassInfo(klasse));
      return;
    }
    ClassInfo cinfo = new ClassInfo(klasse);
    list.add(cinfo);
    resolveSymbol(list, cinfo.sclass());
    for (int j = 0; j < cinfo.interfaces().length; ++j) {
      resolveSymbol(list, cinfo.interfaces()[j]);
    }
  }

  public static void main(String[] args) {
    if (args.length < 2) {
      System.out.println("DotClass - generate class hierarchy graphs.");
      System.out.println("\nUsage: java Tools.DotClass [directory] [package]");
      System.exit(1);
    }
    try {
      File dir = new File(args[0]+"/"+args[1]);
      File[] classes = dir.listFiles();
      ClassList list = new ClassList();
      if (classes == null) {
        System.out.println("No classes found.");
        System.exit(2);
      }
      for (int i = 0; i < classes.length; ++i) {
        if (classes[i].getName().equals("CVS") ||
            classes[i].getName().equals(".cvsignore") ||
            classes[i].getName().equals(".svn")) {
          continue;
        }
        // The class name is the text before the first dot, so Foo.class loads args[1].Foo.
        // Version-control entries are skipped above because they are not classes.
        StringTokenizer tok = new StringTokenizer(classes[i].getName(), ".");
        resolveSymbol(list, Class.forName(args[1]+"."+tok.nextToken()));
      }
      FileWriter ofile = new FileWriter(args[1]+".dot");
      ofile.write("digraph "+args[1]+"\n{\n");
      ListIterator iter;
      for (iter = list.iter(); iter.hasNext(); ) {
        ClassListEntry entry = (ClassListEntry) iter.next();
        entry.resolve(list);
        String decl = null;
        if (entry.isIFace()) decl = DefaultStyle.declareIFace(entry);
        else decl = DefaultStyle.declareClass(entry);
        ofile.write(decl);
      }
      ofile.write("\n");
      for (iter = list.iter(); iter.hasNext(); ) {
        ClassListEntry entry = (ClassListEntry) iter.next();
        if (!entry.isIFace()) {
          ofile.write(DefaultStyle.implement(entry.sclass(), entry.dot_name()));
        }
        for (int i = 0; i < entry.numIFaces(); ++i) {
          ofile.write(DefaultStyle.iface(entry.printIFace(i), entry.dot_name()));
        }
      }
      ofile.write("\n"+DefaultStyle.copyleft()+"}\n");
      ofile.close();
    }
    catch (Exception e) {
      System.out.println(e);
    }
  }
}
