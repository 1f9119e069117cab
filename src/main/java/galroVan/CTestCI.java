package galroVan;

/** The _default Add component under another name (used by Example.Client13). */
public class CTestCI extends _default.AddCI {
	public CTestCI() { super(); }
}
