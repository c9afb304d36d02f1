/*
 * Turns a list of department records into list rows. Each row shows the department title, its
 * website and email, and one line per contact; the contacts are read from the conectionInfo table
 * by the department's id. Each position's row is built once and cached in a map. Later getView
 * calls return that cached view and never use convertView.
 */
package zscd.lxzx.ccsumap.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.model.introduce.DataList;
import zscd.lxzx.ccsumap.model.introduce.DepartmentData;
import zscd.lxzx.ccsumap.model.introduce.LinkManData;
import zscd.lxzx.utils.DbTools;

/**
 * <p/>
 * 自定义此列表适配器
 * <p/>
 * 配合BaseAdapter
 */

public class ListAdapters extends BaseAdapter {

    private DataList dataList; // 数据源
    /**
     * Rows cached by position; once built, a row keeps its first contents because this class never
     * clears the map.
     */
    private HashMap<Integer, View> rowViews = new HashMap<Integer, View>();

    private Context context = null;

    private List<DepartmentData> info = null;

    // 1. 适配器的构造方法
    public ListAdapters(DataList dataList, Context context) {
        this.dataList = dataList;
        // The list is taken from dataList once, and getCount and getItem read only this list.
        this.info = dataList.getData();
        this.context = context;
    }

    /**
     * Holds the database opened for the most recently built row; each new row replaces it.
     */
    private SQLiteDatabase db;

    // 2. 获取记录条数
    @Override
    public int getCount() {
        return info.size();
    }


    @Override
    public Object getItem(int position) {
        return info.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    // 3. 返回当前索引对应的View对象
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前position对应的视图view对象
        View rowView = rowViews.get(position);
        // 判断当前position对应的视图view是否为空
        if (rowView == null) {
            // 如果为空 生成新的view对象
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.list_items_introduce, null);
            // 取得相关控件view对象
            // 标题
            TextView ItemTitle = (TextView) rowView.findViewById(R.id.ItemTitle);
            // 内容1
            TextView ItemText1 = (TextView) rowView.findViewById(R.id.ItemText1);
            TextView ItemText2 = (TextView) rowView.findViewById(R.id.ItemText2);

            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.content);
            // 取得数据
            DepartmentData data = (DepartmentData) getItem(position);
            // 将数据绑定到相关控件上
            ItemTitle.setText(data.getDepartment());
            ItemText1.setText("网址：" + data.getWebsite());
            ItemText2.setText("邮箱：" + data.getEmail());

            // LinkMovementMethod lets clickable spans in these texts respond to taps.
            ItemText1.setMovementMethod(LinkMovementMethod.getInstance());
            ItemText2.setMovementMethod(LinkMovementMethod.getInstance());

            DbTools dt = new DbTools();
            db = dt.getDatabase();
            // The department id is bound as a query parameter, and each result row becomes one
            // LinkManData. A department with no rows gets no contact lines.
            Cursor cursor = db.rawQuery("select name,telephone from conectionInfo where departmentId=?", new String[]{data.getId()});
            ArrayList<LinkManData> linkman = new ArrayList<LinkManData>();
            while (cursor.moveToNext()) {
                LinkManData lkd = new LinkManData(cursor.getString(0), cursor.getString(1));
                linkman.add(lkd);
            }
            // Adds one white TextView per contact to the content layout. The PHONE_NUMBERS mask
            // turns the number into a tappable link.
            for (int i = 0; i < linkman.size(); i++) {
                TextView text = new TextView(context);
                text.setTextColor(Color.WHITE);
                text.setText("联系人：" + linkman.get(i).getLinkManName() + "\n电话：" + linkman.get(i).getTelephone());
                text.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                text.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(text);
            }
            // 将view缓存到相关map集合中
            rowViews.put(position, rowView);
            // The cursor is closed only after the row is cached, once every contact line has been
            // built from it.
            cursor.close();
        }
        return rowView;
    }

}
