/*
 * Zips four parallel string lists into DepartmentData entries, one per index.
 */
package zscd.lxzx.ccsumap.model.introduce;

import java.util.ArrayList;

public class DataList {
	ArrayList<DepartmentData> datas = new ArrayList<DepartmentData>();

	/**
	 * Holds only the most recently built entry.
	 */
	DepartmentData data;

	public DataList(ArrayList<String> department, ArrayList<String> website,
			ArrayList<String> email, ArrayList<String> id) {
		// The department list sets the count; the other three lists need at least as many entries,
		// or get throws IndexOutOfBoundsException.
		for (int i = 0; i < department.size(); i++) {
			data = new DepartmentData(department.get(i), website.get(i), email
					.get(i), id.get(i));
			datas.add(data);
		}
	}

	public ArrayList<DepartmentData> getData() {
		return datas;
	}

}
