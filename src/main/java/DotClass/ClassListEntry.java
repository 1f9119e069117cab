/*
 * Wraps a ClassInfo and, once resolve has run, holds the quoted names of its superclass and
 * interfaces for printing. sclass, numIFaces and printIFace give their values only after resolve.
 */
package DotClass;

import ObreLio.ClassInfo;

public class ClassListEntry {
  private ClassInfo cinfo;
  private String sclass;
  private String[] ifaces;

  public ClassListEntry(ClassInfo cinfo) { this.cinfo = cinfo; }

  public ClassInfo cinfo() { return cinfo; }

  public void resolve(ClassList list) {
    sclass = cinfo.sclass() == null ? null : dotName(cinfo.sclass());
    ifaces = new String[cinfo.interfaces().length];
    for (int i = 0; i < ifaces.length; ++i) {
      ifaces[i] = dotName(cinfo.interfaces()[i]);
    }
  }

  /**
   * Wraps the binary class name in double quotes, e.g. java.lang.Object becomes
   * "java.lang.Object".
   */
  private static String dotName(Class c) { return "\""+c.getName()+"\""; }

  public boolean isIFace() { return cinfo._class().isInterface(); }

  public String sclass() { return sclass; }

  public String dot_name() { return dotName(cinfo._class()); }

  public int numIFaces() { return ifaces.length; }

  public String printIFace(int i) { return ifaces[i]; }
}
