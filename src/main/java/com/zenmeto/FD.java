/*
 * Builds the drawer's menu list and passes a tapped row to whatever was registered through
 * setDrawerListener. The host has to call setUp before any tap can happen. setUp stores the drawer
 * and this fragment's container view, which the click handler uses to close the drawer, and it
 * connects an ActionBarDrawerToggle to the toolbar. The adapter reads Constant.menuItems.menu on
 * every call, so the rows match whatever that shared list holds when the ListView asks for them.
 */
package com.zenmeto;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenmeto.menu.MenuItems;

/**
 * The navigation drawer fragment of
 * activity_main. It lists Constant.menuItems.menu and reports a tapped entry to the listener.
 */
public class FD extends Fragment {
    /**
     * The drawer that setUp binds; MainActivity.onBackPressed reads it.
     */
    public static DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View containerView;
    /**
     * Null until setDrawerListener is called; until then a tap only closes the drawer.
     */
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView listView = layout.findViewById(R.id.drawerList);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Needs mDrawerLayout and containerView from setUp. The drawer starts closing
                // before the listener is told which position was tapped.
                mDrawerLayout.closeDrawer(containerView);
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(view, position);
                }
            }
        });
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // fragmentId is the id of the view in the activity layout that holds this fragment; the
        // click handler later passes that view to closeDrawer.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer layout has finished its pending work,
        // once its open or closed state is known; the toggle then shows the matching icon.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count and each row come from the shared menu at the moment they are asked for,
            // so nothing is copied into the adapter.
            return Constant.menuItems.menu.size();
        }

        @Override
        public Object getItem(int position) {
            return Constant.menuItems.menu.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.nav_drawer_row, parent, false);
            }
            MenuItems.Menu item = Constant.menuItems.menu.get(position);

            TextView title = convertView.findViewById(R.id.title);
            title.setTypeface(Constant.font, Typeface.NORMAL);
            title.setText(item.name);
            // A null or empty color leaves the row's text color as it is. A set value goes through
            // Color.parseColor, which accepts forms such as "#FF0000" and throws on text it cannot
            // read.
            if (!TextUtils.isEmpty(item.color)) {
                title.setTextColor(Color.parseColor(item.color));
            }

            ImageView icon = convertView.findViewById(R.id.icon);
            // Picasso loads only values that start with "http", which includes https. Anything
            // else, null included, clears the image, so a recycled row does not keep the icon of
            // the row it showed before.
            if (item.icon != null && item.icon.startsWith("http")) {
                Picasso.with(getActivity()).load(item.icon).into(icon);
            } else {
                icon.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
