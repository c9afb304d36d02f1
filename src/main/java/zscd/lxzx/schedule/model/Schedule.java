/*
 * Plain bean for one class meeting: subject, teacher, location, period code jc, weekday from 1 to
 * 7 and the teaching weeks zc. getZc() returns the stored array itself, so a caller's changes to
 * it show up in this object.
 */
package zscd.lxzx.schedule.model;

/**
 * 一节课：课程名、老师、地点、节次(jc,如"0102")、星期(1到7,星期一为1)和上课的周次(zc)
 */
public class Schedule {

	private int id;
	private String subjectName;
	private String teacher;
	private String location;
	private String jc;
	private int weekDay;
	/**
	 * Lists each teaching week explicitly, for example {1, 2, 3, 5}; ScheduleWidget scans it for
	 * the current week.
	 */
	private int[] zc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public int[] getZc() {
		return zc;
	}

	public void setZc(int[] zc) {
		this.zc = zc;
	}
}
