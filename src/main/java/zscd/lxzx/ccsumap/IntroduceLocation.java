/*
 * Shows one map location's details from the "locationId" extra: images from the assets folder
 * pics/<id> in a looping gallery, the name and description from the local locationInfo table, and
 * its departments from departmentInfo in a list. Two tab buttons toggle between the description
 * and the department list. getDataForGallery runs before the ImageAdapter is created because
 * getCount and getView read dws; onDestroy detaches the drawables and closes the database opened
 * in onCreate.
 */
package zscd.lxzx.ccsumap;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.adapter.ListAdapters;
import zscd.lxzx.ccsumap.model.introduce.DataList;
import zscd.lxzx.utils.DbTools;
import zscd.lxzx.utils.Tools;

/**
 * 标记点信息界面
 */
public class IntroduceLocation extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {


    private Gallery gallery;
    private ImageAdapter imageAdapter;
    private TextView textView1;
    private TextView article;
    private ImageButton button1;
    private ImageButton button2;
    private ImageButton back;
    private ArrayList<String> department;
    private ArrayList<String> email;
    private ArrayList<String> website;
    private ArrayList<String> dpt_id;
    private ArrayList<String> telephone;
    private ArrayList<String> linkman;
    private ListView conection;
    private SQLiteDatabase db;
    /**
     * Gallery images in asset listing order; when the folder lists no files this stays empty and
     * the gallery shows nothing.
     */
    private List<Drawable> dws;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        // getInt yields 0 when the extra is missing; the same id names the asset folder and keys
        // both SQL queries.
        int id = getIntent().getExtras().getInt("locationId");
        // 获取图片资源
        getDataForGallery(id);
        Log.d("id================", String.valueOf(id));
        // 获取页面得话控件
        textView1 = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.back);
        gallery = (Gallery) findViewById(R.id.gallery);
        button1 = (ImageButton) findViewById(R.id.button1);
        button2 = (ImageButton) findViewById(R.id.button2);
        article = (TextView) findViewById(R.id.article);
        article.setMovementMethod(ScrollingMovementMethod.getInstance());
        conection = (ListView) findViewById(R.id.conection);
        DbTools dt = new DbTools();
        db = dt.getDatabase();

        // 获取当前点的标题和相关介绍信息
        Cursor cursor = db.rawQuery("select name,description,function from locationInfo where id=?",
                new String[]{"" + id});
        // startManagingCursor ties the cursor to the activity lifecycle so it is closed along with
        // the activity.
        startManagingCursor(cursor);
        // Only the first matching row is used: column 0 becomes the title and column 1 the
        // article; with no row both keep their layout text.
        if (cursor.moveToNext()) {
            textView1.setText(cursor.getString(0));
            article.setText(cursor.getString(1));
        }
        // 获取当前点相关的部门信息
        Cursor cursor1 = db.rawQuery("select name,email,website ,id from departmentInfo where LocationId=?",
                new String[]{"" + id});
        startManagingCursor(cursor1);
        department = new ArrayList<String>();
        email = new ArrayList<String>();
        website = new ArrayList<String>();
        dpt_id = new ArrayList<String>();
        linkman = new ArrayList<String>();
        telephone = new ArrayList<String>();
        // Index i of department, email, website and dpt_id always refers to the same
        // departmentInfo row.
        while (cursor1.moveToNext()) {
            department.add(cursor1.getString(0));
            email.add(cursor1.getString(1));
            website.add(cursor1.getString(2));
            dpt_id.add(cursor1.getString(3));
        }
        // DataList takes website before email, unlike the column order of the query.
        DataList dataList = new DataList(department, website, email, dpt_id);

        // 设置部门信息列表
        ListAdapters listAdapters = new ListAdapters(dataList, this);
        conection.setAdapter(listAdapters);

        // 设置轮播图片事件
        gallery.setSpacing(4);
        imageAdapter = new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setUnselectedAlpha(1.1f);

        // 返回键
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 显示介绍
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the hidden view's space, so both views stay in
                // place as the tabs switch; the on/off backgrounds mark the active tab.
                article.setVisibility(View.VISIBLE);
                conection.setVisibility(View.INVISIBLE);
                button1.setBackgroundResource(R.drawable.intro_on);
                button2.setBackgroundResource(R.drawable.conn_off);
            }
        });
        // 显示相关部门
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                article.setVisibility(View.INVISIBLE);
                conection.setVisibility(View.VISIBLE);
                button1.setBackgroundResource(R.drawable.intro_off);
                button2.setBackgroundResource(R.drawable.conn_on);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing each drawable's callback drops its reference back to the view it was drawn in,
        // so the images do not hold on to destroyed views.
        for (int i = 0; i < dws.size(); i++) {
            dws.get(i).setCallback(null);
        }
        dws = null;
        System.gc();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Landing on position 0 jumps to position 17, leaving earlier positions to scroll back into;
     * getView wraps the position, so with 5 images position 17 shows image 2.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (position == 0) {

            gallery.setSelection(17);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }

    @Override
    public View makeView() {

        return null;
    }

    /**
     * Builds a new ImageView wrapped in a bordered RelativeLayout for every position, without
     * reusing convertView.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;
        // 设置背景
        int mGalleryItemBackground;

        public ImageAdapter(Context context) {
            mContext = context;
            // obtainStyledAttributes is the enclosing activity's method; the TypedArray is
            // recycled right after its one value is read.
            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
            // 获得图片的背景图
            mGalleryItemBackground = attr.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
            attr.recycle();
        }

        @Override
        public int getCount() {
            // Reports an effectively endless list, or none without images. getView wraps each
            // position onto the real images.
            return dws.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);

            // Wraps the position onto the images: with 3 images, position 7 shows index 1.
            imageView.setImageDrawable(dws.get(position % dws.size()));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // 针对不同型号屏幕设置轮播图片大小
            WindowManager wm = getWindowManager();
            // The smaller screen side sets the size so it fits either orientation: on 720x1280,
            // width stays 720 and each image is 480x400 after integer division.
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            if (width >= height) {
                width = height;
            }
            imageView.setLayoutParams(new Gallery.LayoutParams(width * 2 / 3, width * 5 / 9));
            RelativeLayout borderImg = new RelativeLayout(mContext);
            borderImg.setBackgroundResource(R.drawable.news_pics_bg);
            borderImg.addView(imageView);
            return borderImg;


        }
    }

    /**
     * 获取资源文件内容
     *
     * @param FolderId 资源文件夹名
     */
    private void getDataForGallery(int FolderId) {

        // A fresh list; if listing the folder throws, it stays empty and getCount reports 0.
        dws = new ArrayList<Drawable>();
        AssetManager am = getResources().getAssets();

        try {
            // Each file name from the folder listing becomes an asset-relative path,
            // pics/<id>/<name>, for Tools.getDrawable.
            String[] imgListFiles = am.list("pics/" + FolderId);
            for (String file : imgListFiles) {
                Drawable dr = Tools.getDrawable("pics/" + FolderId + "/" + file);

                dws.add(dr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
