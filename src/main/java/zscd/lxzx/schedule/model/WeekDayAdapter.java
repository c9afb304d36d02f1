/*
 * Supplies 50 day pages to a ViewPager: page 25 stands for today, and every other position is
 * offset from it by days. All PageDetail objects and their views are inflated up front. The today
 * page is filled in the constructor so callers can read its title at once, and the other pages get
 * their date and courses when the pager instantiates them.
 */
package zscd.lxzx.schedule.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zscd.lxzx.R;

public class WeekDayAdapter extends PagerAdapter {

	List<PageDetail> pagers = null;
	LayoutInflater layoutInflater = null;
	private Context context;

	public WeekDayAdapter(Context context, List<Schedule> scheduleList) {

		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		pagers = new ArrayList<PageDetail>(50);

		// All 50 pages share the same schedule list and filter it themselves.
		for (int i = 0; i < 50; i++) {
			View tab = layoutInflater.inflate(R.layout.schedule_day_layout,
					null);
			PageDetail p = new PageDetail(scheduleList);
			p.setPager(tab);
			pagers.add(p);
		}
		// 加载今天的信息
		setTodaySchedule();
	}

	public PageDetail getPageDetail(int index) {
		return pagers.get(index);
	}

	private void setTodaySchedule() {
		PageDetail p = pagers.get(25);
		p.setDateTime(Calendar.getInstance());
		p.initial(context);
	}

	/**
	 * Dates are offset from the current time at each call: position 24 is yesterday and position
	 * 30 is five days ahead.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, position - 25);
		pagers.get(position).setDateTime(c);
		pagers.get(position).initial(context);
		((ViewPager) container).addView(pagers.get(position).getPager());
		return pagers.get(position).getPager();
	}

	/**
	 * Only detaches the view; the PageDetail and its view stay in the list and are reattached if
	 * the page comes back.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pagers.get(position).getPager());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pagers.get(position).getTitle();
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

}
