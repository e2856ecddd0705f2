/*
 * Holds one message record as plain mutable fields (id, type, level, status, content, creation
 * time and update time) with getters and setters. MessageStore fills it from a query row. toString
 * turns it into one line of text, mixing labels from a static string table with the field values.
 */
package cn.jpush.android.data;

public final class MessageEntry {

	/**
	 * Sets each field to the same zero or empty value that its initializer already gives, so a new
	 * entry starts with no content and zero times.
	 */
	public MessageEntry() {
		this.id = 0;
		this.type = 0;
		this.level = 0;
		this.status = 0;
		this.content = "";
		this.createTime = 0;
		this.updateTime = 0;
	}

	private long id = 0L;

	public final long getId() {
		return this.id;
	}

	public final void setId
			(final long id) {
		this.id = id;
	}

	private int type = 0;

	public final int getType() {
		return this.type;
	}

	public final void setType
			(final int type) {
		this.type = type;
	}

	private int level = 0;

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel
			(final int level) {
		this.level = level;
	}

	private int status = 0;

	public final void setStatus
			(final int status) {
		this.status = status;
	}

	private String content = "";

	public final String getContent() {
		return this.content;
	}

	public final void setContent
			(final String content) {
		this.content = content;
	}

	private long createTime = 0L;

	public final long getCreateTime() {
		return this.createTime;
	}

	public final void setCreateTime
			(final long createTime) {
		this.createTime = createTime;
	}

	private long updateTime = 0L;

	public final long getUpdateTime() {
		return this.updateTime;
	}

	public final void setUpdateTime
			(final long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public final String toString() {
		// Alternates labels from strings with field values, but takes the labels out of array
		// order (5, 1, 2, 3, 0, 6, 4), so any new field needs its label slot picked to match.
		return MessageEntry.strings[5] +
				this.id + MessageEntry.strings[1] +
				this.type + MessageEntry.strings[2] +
				this.level + MessageEntry.strings[3] +
				this.status + MessageEntry.strings[0] +
				this.content + MessageEntry.strings[6] +
				this.createTime + MessageEntry.strings[4] +
				this.updateTime + "";
	}

	/*解密后的字符串表*/
	private static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode("")
	};

	/*按位置循环异或解密*/
	private static String decode(final String encoded) {
		// Each char is XORed with a key picked by its position modulo 5, e.g. position 7 gives 7 %
		// 5 = 2 and key 60. XOR undoes itself, so the same routine turns text both ways, and the
		// result is interned.
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 9;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 7;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
