/*
 * Reads and writes the local account in the personal table and its third-party logins in the
 * binding table, opening a fresh database from DbTools in each method and closing it at the end.
 * The getter and Check methods first put a new object into the shared personalAccount or
 * bindingAccount field, then call a fill method that copies the first matching row into it; with
 * no row, the object stays as constructed. Adding a binding through the three-argument method sets
 * the personal column named by origin to 1, and removing one sets it to 0. CheckBindingJwc and
 * CheckBindingLib read those columns back.
 */
package zscd.lxzx.personalcenter.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zscd.lxzx.personalcenter.model.BindingAccount;
import zscd.lxzx.personalcenter.model.PersonalAccount;
import zscd.lxzx.utils.DbTools;

public class PersonalCenterService
{
	private SQLiteDatabase db;
	private PersonalAccount personalAccount;
	private BindingAccount bindingAccount;
	//添加本机账号到数据库
	public void addLocalAccout(int id,String email,String password,int sex,String name,int jwc,int lib) {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		String insertsql="insert into personal (id,email,password,sex,name,jwc,lib) values "
				+ "(?,?,?,?,?,?,?)";
		try {
			db.execSQL(insertsql, new Object[]{id,email,password,sex,name,jwc,lib});
			
		} catch (SQLException e) {
			Log.d("err", "failed");
		}
		
		db.close();
	}
	//从数据库获取本机账号
	public void getLocalAccout() {
		DbTools dt=new DbTools();
		db=dt.getDatabase();
		Cursor cursor = db.rawQuery("select id,email,password,sex,name,jwc,lib from personal", null);
		if(cursor.moveToNext()) {
			personalAccount.setId(cursor.getInt(0));
			personalAccount.setEmail(cursor.getString(1));
			personalAccount.setPassword(cursor.getString(2));
			personalAccount.setSex(cursor.getInt(3));
			personalAccount.setName(cursor.getString(4));
			personalAccount.setJwc(cursor.getInt(5));
			personalAccount.setLib(cursor.getInt(6));
		}
		cursor.close();
		db.close();
	}
	public PersonalAccount getpersonalAccount() {
		personalAccount=new PersonalAccount();
		getLocalAccout();
		return personalAccount;
	}
	/**
	 * A null email is taken to mean no local account. With an empty table, the result depends on
	 * what a new PersonalAccount holds for email.
	 */
	public boolean CheckLocalAccount() {
		personalAccount=new PersonalAccount();
		getLocalAccout();
		String t_email=personalAccount.getEmail();
		if(t_email==null) {
			return false;
		}
		else {
			return true;
		}
	}
	public boolean CheckBindingJwc() {
		personalAccount=new PersonalAccount();
		getLocalAccout();
		return  personalAccount.getJwc()==1;
	}
	public boolean CheckBindingLib() {
		personalAccount=new PersonalAccount();
		getLocalAccout();
		return  personalAccount.getLib()==1;
	}
	public void updatePassword(String password) {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		// There is no where clause, so every row in personal gets the new password; the same holds
		// for updateName.
		String sql="Update personal set password =?";
		try {
			db.execSQL(sql, new Object[]{password});
		} catch (SQLException e) {
			Log.d("err", "update failed");
		}
		db.close();
	}
	public void updateName(String name) {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		String sql="Update personal set name =?";
		try {
			db.execSQL(sql, new Object[]{name});
		} catch (SQLException e) {
			Log.d("err", "update failed");
		}
		db.close();
	}
	public void deletePersonalAccount() {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		// The condition 1=1 matches every row. Both deletes share one try block, so if the first
		// fails the binding table is left untouched.
		String deletesql1="delete from personal where 1=1";
		String deletesql2="delete from binding where 1=1";
		try {
			db.execSQL(deletesql1);
			db.execSQL(deletesql2);
		} catch (SQLException e) {
			Log.d("err","failed");
		}
		db.close();
	}
	//从数据库获取绑定账号
		public void getBindingAccout(String origin) {
			DbTools dt=new DbTools();
			db=dt.getDatabase();
			Cursor cursor = db.rawQuery("select id,account,password from binding where origin=?", new String[]{origin});
			if(cursor.moveToNext()) {
				bindingAccount.setId(cursor.getInt(0));
				bindingAccount.setAccount(cursor.getString(1));
				bindingAccount.setPassword(cursor.getString(2));
			}
			cursor.close();
			db.close();
		}
	/**
	 * Each call runs a new query, so callers that read the account and the password separately
	 * query the table once for each read.
	 */
	public  BindingAccount getBindingAccount(String origin) {
		 bindingAccount=new BindingAccount();
		getBindingAccout(origin);
		return bindingAccount;
	}
	
	public void deleteBindingAccout(String origin) {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		String deletesql="delete from binding where origin =?";
		// origin is concatenated into the statement as a column name, so it must name an actual
		// personal column such as jwc or lib. The same string is matched as the binding origin
		// value.
		String updatesql="Update personal set "+origin+"=0";
		try {
			db.execSQL(deletesql, new Object[]{origin});
			db.execSQL(updatesql);
		} catch (SQLException e) {
			Log.d("err","failed");
		}
		db.close();
	}
	public void addBindingAccount(String origin,String account,String password) {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		// The binding row takes the id of the first personal row, or 0 when personal is empty.
		int id=0;
		Cursor cursor =db.rawQuery("select id from personal", null);
		if(cursor.moveToNext()) {
			id=cursor.getInt(0);
		}
		cursor.close();
		String insertsql="insert into binding (id,origin,account,password) "
				+ "values (?,?,?,?)";
		String updatesql="Update personal set "+origin+"=1";
		try {
			// If the insert throws, the flag update is skipped, so the personal column keeps its
			// old value.
			db.execSQL(insertsql, new Object[]{id,origin,account,password});
			db.execSQL(updatesql);
			
		} catch (SQLException e) {
			Log.d("err", "failed");
		}
		db.close();
	}
	//以指定id添加第三方账号
	public void addBindingAccount(int id,String origin,String account,String password) {
		// Unlike the three-argument overload, this one leaves the personal flag columns unchanged.
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		String insertsql="insert into binding (id,origin,account,password) "
				+ "values (?,?,?,?)";
		try {
			db.execSQL(insertsql, new Object[]{id,origin,account,password});
			
		} catch (SQLException e) {
			Log.d("err", "failed");
		}
		db.close();
	}
	public void updateBindingAccount(String origin,String account,String password) {
		DbTools dt=new DbTools();
		db=dt.getWriteableDatabase();
		String sql="Update binding set account =?,password=? where origin =?";
		try {
			db.execSQL(sql, new Object[]{account,password,origin});
		} catch (SQLException e) {
			Log.d("err", "update failed");
		}
		db.close();
	}
}
