/*
 * Immutable holder for one album row with its id, name and image URL, all set once by the
 * constructor.
 */
package sollero.xsdzs.model;

/**
 * 专辑（列表中的一项）
 */
public class SpecialModel {
	private int id;
	private String name;
	private String img_url;

	public SpecialModel(int id, String name, String img_url) {
		this.id = id;
		this.name = name;
		this.img_url = img_url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg_url() {
		return img_url;
	}
}
