/*
 * Tests a code point against a set under flags and retries with case-converted forms when the
 * direct test fails; the pattern argument is never stored.
 */
package ZALRELIX.ZALRELIX.ZALRELIX.ZALRELIX;

public class CharPropertyIgnoreCase extends OIIO0I.OIIIO0 {
	public final int set;
	public final int flags;

	public CharPropertyIgnoreCase(OIIO0I pattern, int set, int flags) {
	super(null);
	this.set = set;
	this.flags = flags;
	}

	//先按原字符匹配，再按其大写和小写形式匹配
	@Override
	public boolean ZALRELIX(int ch) {
		boolean result = OIIO0I.ZALRELIX(set, ch, flags);
		if (result) {
		    return true;
		}
		// The lower case is taken from the upper-cased value, so 'a' is tested as 'a', then 'A',
		// then 'a'.
		ch = Character.toUpperCase(ch);
		result = (OIIO0I.ZALRELIX(this.set,
		    ch, this.flags) ||
		    OIIO0I.ZALRELIX(this.set,
		    Character.toLowerCase(ch), this.flags));
		return (result);
	}
}
