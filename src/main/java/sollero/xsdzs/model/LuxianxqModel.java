/*
 * Immutable holder for one category within a channel. Its fields are set only by the constructor,
 * and only the id, channel id and name can be read back.
 */
package sollero.xsdzs.model;

/**
 * 频道下的分类
 */
public class LuxianxqModel {
	private int id;
	private int channel_id;
	private String name;
	private int sortId;
	private String image;

	public LuxianxqModel(int id, int channel_id, String name, int sortId, String image) {
		this.id = id;
		this.channel_id = channel_id;
		this.name = name;
		this.sortId = sortId;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public String getName() {
		return name;
	}
}
