/*
 * Gets the user's timetable either from the local SQLite tables schedule and schedule_zc or from a
 * server request run on a background thread. JSON replies become Schedule objects, replace the
 * stored copy, and are reported to the Handler given at construction. Handler codes: 296 carries a
 * List<Schedule>, 304 an error text and 306 a status text. Methods that send messages need the
 * Handler constructor; the no-argument one suits getScheduleFromDB and saveScheduleToDataBase.
 */
package zscd.lxzx.schedule.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.schedule.model.Schedule;
import zscd.lxzx.utils.DbTools;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.utils.VerifyDialog;

public class ScheduleService {
	private JSONService jsonService;
	private Handler myHandler;
	private String queryScheduleUrl = null;
	/**
	 * Period codes indexed 1 to 5, with slot 0 empty so lesson n maps to jc[n]; AudioReceiver
	 * looks up jc[i/2+1] for alarm index i.
	 */
	public static String[] jc={"","0102","0304","0506","0708","09010"};
	public ScheduleService(){
		
	}
	public ScheduleService(Handler myHandler){
		this.myHandler = myHandler;
		jsonService = new JSONService();
	}
	/**
	 * 得到S-E周返回格式化周字符串
	 * @return String周,周
	 */
	public static String changeToShow(int[] zc){
		if(zc==null||zc.length==0){
			return null;
		}
		boolean flag=false;
		int start=zc[0];
		StringBuffer sb=new StringBuffer();
		// Expects ascending weeks; scanning to one past the last week closes the final run.
		// {1,2,3,5,7,8} builds "1-3,5,7-8,", and dropping the trailing comma gives "1-3,5,7-8周".
		for(int k=zc[0];k<=zc[zc.length-1]+1;k++){
			if(!flag&&isInItem(k, zc)){
				start=k;
				sb.append(start);
				flag=true;
			}
			// At the first gap after a run, a run longer than one week is written as start-end and
			// a single week stands alone.
			if(!isInItem(k, zc)&&flag==true){
				int end=k-1;
				if(start!=end){
					sb.append("-"+end+",");
				}else{
					sb.append(",");
				}
				flag=false;
			}
		}
		return sb.substring(0,sb.length()-1)+"周";
	}
	private static boolean isInItem(int value,int[]items){
		boolean flag=false;
		for(int k=0;k<items.length;k++){
			if(value==items[k]){
				flag=true;
				break;
			}
		}
		return flag;
	}
	/**
	 * 启动线程获得课程
	 * @param userName
	 * @param password
	 * @param d
	 */
	public void getMySchedule(String userName,String password,VerifyDialog d){
		new Thread(new ScheduleThread(userName,password,d)).start();
	}
	/**
	 * 得到数据库中的课表
	 */
	public void getMySchedule(){
		// Runs on the caller's thread and posts the stored list with code 296.
		DbTools dt=new DbTools();
		SQLiteDatabase db=dt.getDatabase();
		List<Schedule> scheduleList=getScheduleFromDB(db);
		if(db!=null){
			db.close();
		}
		Message msg=new Message();
		msg.obj=scheduleList;
		msg.what=296;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * 查询课表
	 */
	private class ScheduleThread implements Runnable{
		String userName,password;
		VerifyDialog dialog;
		public ScheduleThread(String userName,String password,VerifyDialog d){
			this.userName = userName;
			this.password = password;
			this.dialog=d;
		}
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userName", userName));
			param.add(new BasicNameValuePair("password", password));
			// The dialog supplies the verification code and session id sent along with the
			// credentials.
			param.add(new BasicNameValuePair("RANDOMCODE", dialog.getVerify()));
			param.add(new BasicNameValuePair("JSESSIONID", dialog.getJsessionid()));
			Tools.getConnectionIp(new Tools.IPConnectionListener() {
				
				@Override
				public void getIp(String ip) {
					// A null address means no server was reached; the user gets a 306 status text
					// and no timetable is requested.
					if(ip==null){
						Message msg=myHandler.obtainMessage();
						msg.what=306;
						msg.obj="网络连接失败啦";
						myHandler.sendMessage(msg);
					}else{
						queryScheduleUrl=ip+"data/getSchedule";
						// The server address is joined with data/getSchedule, and the raw response
						// is handed to packageDate.
						packageDate(jsonService.getResult(queryScheduleUrl,param));
					}
				}
			});
		}
	}
	public List<Schedule> getScheduleFromDB(SQLiteDatabase db) {
		List<Schedule> scheduleList =new ArrayList<Schedule>();
		Cursor cursor=db.rawQuery("select id,subjectName,teacher,location,jc,weekday from schedule", null);
		// Ordering by zc keeps each week array ascending, as changeToShow expects when it uses the
		// first and last entries as bounds.
		String zcSql="select zc from schedule_zc where scheduleId=? order by zc";
		while(cursor.moveToNext()){
			Schedule sc=new Schedule();
			sc.setId(cursor.getInt(0));
			sc.setSubjectName(cursor.getString(1));
			sc.setTeacher(cursor.getString(2));
			sc.setLocation(cursor.getString(3));
			sc.setJc(cursor.getString(4));
			sc.setWeekDay(cursor.getInt(5));
			Cursor zcCursor=db.rawQuery(zcSql, new String[]{sc.getId()+""});
			int i=0;
			int[] zc=new int[zcCursor.getCount()];
			while(zcCursor.moveToNext()){
				zc[i++]=zcCursor.getInt(0);
			}
			sc.setZc(zc);
			scheduleList.add(sc);
			zcCursor.close();
		}
		cursor.close();
		// Closes the database it was given, so callers must not use db after this call.
		db.close();
		return scheduleList;
	}
	/**
	 * <br>初步解析课表得到的json串
	 * <br>生成课表List<Schedule>
	 * @param result 需要解析的json
	 */
	private void packageDate(String result){
		// A Message can be sent only once, so each later outcome takes a fresh one from
		// obtainMessage before the finally block sends it.
		Message msg = myHandler.obtainMessage();
		List<Schedule> scheduleList=new ArrayList<Schedule>();
		msg.what=306;
		msg.obj="正在保存到本地,请勿退出！";
		myHandler.sendMessage(msg);
		try {
			JSONObject jso=new JSONObject(result);
			JSONObject jsonMsg=jso.getJSONObject("msg");
			// A nonzero errorCode sends the server's own msg text as a 304 error.
			if(jsonMsg.getInt("errorCode")!=0){
				msg=myHandler.obtainMessage();
				msg.what=304;
				msg.obj=jsonMsg.getString("msg");
			}else{
				JSONArray schedules = jso.getJSONArray("schedules");
				for(int i=0;i<schedules.length();i++){
					JSONObject jsonObj = schedules.getJSONObject(i);
					Schedule s=new Schedule();
					s.setJc(jsonObj.getString("JC"));
					s.setLocation(jsonObj.getString("location"));
					s.setSubjectName(jsonObj.getString("name"));
					s.setTeacher(jsonObj.getString("teacher"));
					s.setZc(jsonArrayToInts(jsonObj.getJSONArray("ZC")));
					s.setWeekDay(jsonObj.getInt("weekday"));
					scheduleList.add(s);
				}
				msg=myHandler.obtainMessage();
				msg.obj=scheduleList;
				msg.what=296;
				// The list is saved before the finally block sends the 296 message, so receivers
				// get data that is already stored.
				saveScheduleToDataBase(scheduleList);
			}
		} catch (JSONException e) {
			// Any missing key or mistyped value in the JSON becomes a 304 format error.
			msg=myHandler.obtainMessage();
			msg.what=304;
			msg.obj="格式有误！！";
			e.printStackTrace();
		}finally{
			myHandler.sendMessage(msg);
		}
	}
	
	public void saveScheduleToDataBase(List<Schedule> scheduleList){
		DbTools dt=new DbTools();
		SQLiteDatabase db=dt.getWriteableDatabase();
		// Both tables are emptied first, so a null or empty list clears the stored timetable.
		deleteTable(db);
		if(scheduleList!=null&&scheduleList.size()>0){
			String scheduleSql="insert into schedule(subjectName,teacher,location,jc,weekday) values (?,?,?,?,?)";
			String scheduleZCSql="insert into schedule_zc(zc,scheduleId) values(?,?)";
			// The parameter arrays are reused for every row; execSQL binds their values on each
			// call.
			Object[] param=new Object[5];
			Object[] zcParam=new Object[2];
			
			for(Schedule schedule:scheduleList){
				int id=0;
				param[0]=schedule.getSubjectName();
				param[1]=schedule.getTeacher();
				param[2]=schedule.getLocation();
				param[3]=schedule.getJc();
				param[4]=schedule.getWeekDay();
				db.execSQL(scheduleSql, param);
				// The new row's id links its weeks; if it reads as 0, that lesson's weeks are
				// skipped.
				Cursor cursor=db.rawQuery("select last_insert_rowid() as id", null);
				if(cursor.moveToFirst()){
					id=cursor.getInt(0);
				}
				cursor.close();
				for(int i=0;i<schedule.getZc().length&&id!=0;i++){
					zcParam[0]=schedule.getZc()[i];
					zcParam[1]=id;
					db.execSQL(scheduleZCSql, zcParam);
				}
			}
		}
		db.close();
	}


	private void deleteTable(SQLiteDatabase db) {
		// Week rows are deleted before the lessons they point to.
		db.execSQL("delete from schedule_zc");
		db.execSQL("delete from schedule");
	}
	
	private int[] jsonArrayToInts(JSONArray jsonArray) {
		int[] temp=new int[jsonArray.length()];
		for(int j=0;j<jsonArray.length();j++){
			try {
				// Each element is cast to Integer; a JSONException leaves that slot 0, and a
				// non-integer value throws ClassCastException.
				temp[j] = (Integer) jsonArray.get(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}
	
}
