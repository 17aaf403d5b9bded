/*
 * Builds a screen with a title bar, a paged content area and four tab icons, and ties them
 * together by index: icon i, title i and page i of the pager all belong together. Clicking an icon
 * marks it selected, clears the others, and moves the pager and the title to that index. A menu
 * button passes its click on to a listener set from outside through setOnMenuClickListener.
 */
package com.welmelio.read.qukan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.ContentFragmentAdapter;
import com.welmelio.read.qukan.view.ProhibitScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容：Fragment
 */
public class ContentFragment extends Fragment{
	
	private MenuClickListener mMenuClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters on the root of the layout file are
		// not applied here.
		View view = inflater.inflate(R.layout.layout_content, null);
		
		final ImageView information = (ImageView)view.findViewById(R.id.information);
		final ImageView hot = (ImageView)view.findViewById(R.id.hot);
		final ImageView special = (ImageView)view.findViewById(R.id.special);
		final ImageView setting = (ImageView)view.findViewById(R.id.setting);
		
		// This order must match the titles and the fragments list below, since each click handler
		// uses the icon's position as the page and title index; for example hot sits at index 1,
		// so it shows page 1 and the second title.
		final ImageView[] images = {information, hot, special, setting};
		
		final ProhibitScrollViewPager viewPager = (ProhibitScrollViewPager)view.findViewById(R.id.viewPager);
		
		//标题
		final String[] titles = {"资讯", "热点", "专题", "设置"};
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new InformationFragment());
		fragments.add(new HotFragment());
		fragments.add(new SpecialFragment());
		SettingFragment settingFragment = new SettingFragment();
		fragments.add(settingFragment);
		
		// Pages are hosted through the manager returned by getFragmentManager, not a child
		// fragment manager.
		ContentFragmentAdapter adapter = new ContentFragmentAdapter(fragments, getFragmentManager());
		viewPager.setAdapter(adapter);
		
		final TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(titles[0]);
		
		// The starting state matches page 0 and the first title set just above.
		information.setSelected(true);
		
		// All four handlers have the same shape: select the clicked icon, then walk every icon,
		// deselecting the others and, at the clicked icon's own index, switching the page and the
		// title.
		information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				information.setSelected(true);
				for (int i = 0; i < images.length; i++) {
					if (!information.equals(images[i])) {
						images[i].setSelected(false);
					} else {
						viewPager.setCurrentItem(i);
						title.setText(titles[i]);
					}
				}
			}
		});
		
		hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hot.setSelected(true);
				for (int i = 0; i < images.length; i++) {
					if (!hot.equals(images[i])) {
						images[i].setSelected(false);
					} else {
						viewPager.setCurrentItem(i);
						title.setText(titles[i]);
					}
				}
			}
		});
		
		special.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				special.setSelected(true);
				for (int i = 0; i < images.length; i++) {
					if (!special.equals(images[i])) {
						images[i].setSelected(false);
					} else {
						viewPager.setCurrentItem(i);
						title.setText(titles[i]);
					}
				}
			}
		});
		
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setting.setSelected(true);
				for (int i = 0; i < images.length; i++) {
					if (!setting.equals(images[i])) {
						images[i].setSelected(false);
					} else {
						viewPager.setCurrentItem(i);
						title.setText(titles[i]);
					}
				}
			}
		});
		
		
		view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no listener has been set, a tap on the menu button does nothing.
				if (mMenuClickListener != null) {
					mMenuClickListener.onClick();
				}
			}
		});
		
		
		return view;
	}
	
	/**
	 * MenuClickListener：菜单按钮点击监听器
	 */
	public void setOnMenuClickListener(MenuClickListener menuClickListener){
		this.mMenuClickListener = menuClickListener;
	}
	
	/**
	 * MenuClickListener：菜单按钮点击监听器
	 */
	public interface MenuClickListener{
		public void onClick();
	}

}
