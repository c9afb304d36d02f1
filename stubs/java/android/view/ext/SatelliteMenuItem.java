// Stand-in for the satellite menu library (android.view.ext): one item of the menu, an id and the
// drawable its button shows. Own code, written from the app's calls.
package android.view.ext;

public class SatelliteMenuItem {
	private int id;
	private int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}
}
