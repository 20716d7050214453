// Stand-in for net.sf.andpdf.refs.HardReference of the Android PDF renderer (andpdf): only its
// cache switch, which the stand-in renderer has no use for.
package net.sf.andpdf.refs;

public class HardReference {

	public static boolean sKeepCaches = false;
}
