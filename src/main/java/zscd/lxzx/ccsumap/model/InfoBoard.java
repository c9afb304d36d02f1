/*
 * A popup board shown over a tapped location marker. popup() stores the LocationTag, places the
 * board in absolute coordinates above it, and shows the location's name. It also sets up two
 * buttons: one starts JJActivity with the tag's map coordinates, name and direction, and the other
 * starts IntroduceLocation with the location id, as does tapping the board or its name. When the
 * board loses focus it hides itself and clears the tag's searching flag. This lets
 * MapView.showLocations hide a tag again if it was shown only by a search. onFocusChanged and the
 * listeners read mLocation, so popup must have run first.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.IntroduceLocation;
import zscd.lxzx.ccsumap.JJActivity;
import zscd.lxzx.ccsumap.MainActivity;

public class InfoBoard extends LinearLayout {
    /**
     * Base size in pixels at density 2. popup halves it and multiplies by density, so density 2
     * gives 400 × 270.
     */
    public static int WIDTH = 400;
    public static int HEIGH = 270;
    private TextView textInfo;
    private LocationTag mLocation;
    private TextView textView;
    private String title;
    private int locationId;

    public InfoBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(onclickListener);
    }

    public InfoBoard(Context context) {
        super(context);
        this.setOnClickListener(onclickListener);
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        Log.d("lasdf", hasFocus + "");
        // Focus loss ends the search state, so the next showLocations may hide the tag if the zoom
        // is below its showScale.
        if (!hasFocus) {
            this.setVisibility(View.INVISIBLE);
            this.mLocation.setSearching(false);
        } else {
            this.setVisibility(View.VISIBLE);

        }
    }

    private String test = "testtest";

    private AbsoluteLayout.LayoutParams layoutParams;

    private Button bt;
    private Button detail;
    private Button jiejing;

    public void popup(LocationTag location) {
        mLocation = location;
        locationId = location.getLocationId();
        // Created once with the first tag's density. Later calls move only x and y, so the board
        // keeps its first size.
        if (layoutParams == null) {
            layoutParams = new AbsoluteLayout.LayoutParams((int) (WIDTH / 2 * location.scalDensity), (int) (HEIGH / 2 * location.scalDensity)
                    , location.x - WIDTH / 2, location.y - HEIGH);
        }
        // Centres the board over the tag. With density 2 (a 400 px board), tag x 500 and initW 40,
        // x = 500 − 200 + 20 = 320.
        layoutParams.x = location.x - (int) (WIDTH / 2 * location.scalDensity) / 2 + location.initW / 2;
        // Puts the board's bottom edge on the tag's top; at density 2 that is 270 px above y.
        layoutParams.y = location.y - (int) (HEIGH / 2 * location.scalDensity);
        textView = (TextView) findViewById(R.id.location_name);
        textView.setText(location.getLocationName());
        textView.setOnClickListener(onclickListener);
        textView.setTextColor(Color.WHITE);

        jiejing = (Button) findViewById(R.id.jiejing);
        jiejing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static main activity serves as the context for starting the street-view
                // screen.
                Intent intent=new Intent(MainActivity.ccsuMapAPP,JJActivity.class);
                // These are the unscaled map coordinates kept by LocationTag, not the zoomed
                // layout position.
                intent.putExtra("x",mLocation.getMapx());
                Log.d("x============",mLocation.getMapx()+"");
                Log.d("y============",mLocation.getMapy()+"");
                intent.putExtra("y",mLocation.getMapy());
                intent.putExtra("name",mLocation.getLocationName());
                intent.putExtra("svid",mLocation.getDirection());
                MainActivity.ccsuMapAPP.startActivity(intent);
            }
        });

        detail = (Button) findViewById(R.id.detail);
        detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.ccsuMapAPP,IntroduceLocation.class);
                intent.putExtra("locationId",mLocation.getLocationId());
                MainActivity.ccsuMapAPP.startActivity(intent);
            }
        });

        setLayoutParams(layoutParams);

    }


    /**
     * Shared by both constructors and the name text. It opens the introduction for the location
     * given to the last popup.
     */
    View.OnClickListener onclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(MainActivity.ccsuMapAPP,IntroduceLocation.class);
            intent.putExtra("locationId",mLocation.getLocationId());
            MainActivity.ccsuMapAPP.startActivity(intent);
        }
    };

    public TextView getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextView textInfo) {
        this.textInfo = textInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
}
