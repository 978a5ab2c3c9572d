/*
 * Holds the match state for one pattern over one text: capture pairs in groups, locals, a region,
 * and the bounds of the last match. find picks the next start and calls search, which clears
 * groups and hands the match to pattern.OIIO0I_3.ZALRELIX(this, from, text). start, end and group
 * read these fields back and throw while matchStart is negative. The constructor sizes both arrays
 * before reset fills them with -1.
 */
package ZALRELIX.ZALRELIX.ZALRELIX.ZALRELIX;

import com.netease.environment.regex.Matcher;

/**
    一个引擎，用于对目标字符序列执行
    存储在模式中的匹配指令
*/
public final class RegexMatcher extends Matcher
{
	//当前正在搜索的模式
	public OIIO0I pattern;
	
	//进行匹配的字符串。
	public CharSequence text;


	//匹配捕获组的位置。
	public int[] groups;

	public int[] locals;
	
    	public int startIndex;

	//上次匹配的起始索引
	public int matchStart = -1;

	//上次匹配的结束索引
	public int matchEnd = 0;

	//追加/替换时保留的位置
	public int appendPosition = -1;

		public boolean hitEnd = false;

	public boolean anchoringBounds = true;

	//要匹配的字符的边界
	public int regionStart;
	public int regionEnd;

	/**
	 * Reset to zero at the start of each search.
	 */
	public int transitions = 0;

	/**	基于输入字符串和模式构造匹配器。
	*/
	public RegexMatcher(OIIO0I pattern, CharSequence text) {
		this.pattern = pattern;
		this.text = text;
			// Each group uses two slots, start and end, and at least 10 groups are kept, so there
			// are never fewer than 20 slots.
			this.groups = new int[Math.max(pattern.OIIOO0I_2, 10) * 2];
			this.locals = new int[pattern.OIIOOO0];
		reset();
	}

	/**
	 * -1 marks a group or local as unset; the region goes back to the whole text.
	 */
	public RegexMatcher reset() {
		matchStart = -1;
                matchEnd = 0;
                appendPosition = -1;
                for(int i=0; i < groups.length; i++)
                	groups[i] = -1;
		for(int i=0; i < locals.length; i++)
                	locals[i] = -1;
		regionStart = 0;
                regionEnd = text.length();
		return this;
}

	//返回上次匹配的结束索引
	@Override
	public int end() {
		if (matchStart < 0)
			throw new IllegalStateException("No match available");
		return matchEnd;
	}
	//在区域中查找下一个匹配
	@Override
	public boolean find() {
		// The next search continues from the last end. After an empty match (end == start, for
		// example both 5), it steps to 6 so the same empty match is not found again. On the first
		// call matchStart is -1, so the search begins at 0.
		int nextSearchIndex = matchEnd;
		if (nextSearchIndex == matchStart)
			nextSearchIndex++;

		//如果下一次搜索在区域之前开始，则从区域开始处搜索
		if (nextSearchIndex < regionStart)
			nextSearchIndex = regionStart;
		// Groups are cleared, but matchStart keeps its old value.
		if(nextSearchIndex > regionEnd) { //没有更多输入可供匹配
			for(int i=0; i < groups.length; i++)
				groups[i] = -1;
			return false;
		 }

		return search(nextSearchIndex);		
	}

	//返回全局匹配的子字符串。
	@Override
	public String group() {
		if (matchStart < 0)
			throw new IllegalStateException("No match found");
		// Throws only when the pattern's count OIIOO0I_2 is below 1.
		if (0 < 0 || 0 > pattern.OIIOO0I_2 - 1)
			throw new IndexOutOfBoundsException("No group " + 0);

		// Slots 0 and 1 hold the whole match; the result is null if either is unset.
		return (groups[0] != -1 && groups[1] != -1
		    ? text.subSequence(groups[0], groups[1]).toString()
		    : null);
	}

	//返回上次匹配的起始索引
	@Override
	public int start() {
 		if (matchStart < 0)
                        throw new IllegalStateException("No match available");
                return matchStart;
	}

	//返回此匹配器此时显示的状态的字符串表示形式
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
                sb.append("java.util.regex.Matcher");
                sb.append("[pattern=" + pattern);
                sb.append(" region=");
                sb.append(regionStart + "," + regionEnd);
                sb.append(" lastmatch=");
                // group() is reached only when matchStart >= 0, so its IllegalStateException
                // cannot occur here.
                if ((matchStart >= 0) && (group() != null))
                   sb.append(group());
                sb.append("]");
                return(sb.toString());
	}

		//从给定的索引开始搜索输入以匹配模式。
	public boolean search(int from) {
		// A negative start is clamped to 0.
		if (from < 0)
			from = 0;
		this.matchStart = from;
		// An existing append position is kept; otherwise it starts at from.
		this.appendPosition = appendPosition >= 0 ?
		    appendPosition : from;
		for(int i=0; i < groups.length; i++)
			groups[i] = -1;
		transitions = 0;
		boolean result = pattern.OIIO0I_3.ZALRELIX(
		    this, from, text);
				// A failed search sets matchStart to -1, so start, end and group then throw.
				if (!result)
                	matchStart = -1;
//保留追加/替换位置
  this.appendPosition = this.matchEnd;
return result;
	}
}
