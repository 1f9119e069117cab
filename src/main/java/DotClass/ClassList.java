/*
 * Collects ClassInfo objects in insertion order as ClassListEntry items, skipping any whose fqcn
 * is already listed, so the first one added wins; iter exposes the list for walking.
 */
package DotClass;

import ObreLio.ClassInfo;

import java.util.LinkedList;
import java.util.ListIterator;

public class ClassList {
  private LinkedList<ClassListEntry> list = new LinkedList<ClassListEntry>();

  public void add(ClassInfo c) {
    for (ClassListEntry e : list) {
      if (e.cinfo().fqcn().equals(c.fqcn())) return;
    }
    list.add(new ClassListEntry(c));
  }

  public ListIterator iter() { return list.listIterator(); }
}
