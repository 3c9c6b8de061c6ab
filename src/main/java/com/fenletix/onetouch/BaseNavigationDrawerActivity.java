/*
 * Gives a screen a side drawer that lists menu items, next to a frame for the screen's own layout.
 * onCreate installs the drawer layout and an empty menu. A subclass then calls setContentView,
 * which now inflates into the content frame, and adds items through getMenu. onPostCreate syncs
 * the toolbar toggle and builds the drawer list from the menu, so items must be added before then.
 * A tapped entry closes the drawer and is passed to menuItemSelected.
 */
package com.fenletix.onetouch;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A screen with a navigation drawer; the subclass fills the drawer's menu and its content is set
 * inside the drawer layout.
 */
public abstract class BaseNavigationDrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is called here because this class's own setContentView only fills
        // content_frame, which exists only once this layout is set.
        super.setContentView(R.layout.navigation_drawer_activity);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer so its toolbar icon follows opening and closing; the
        // two strings describe those actions for accessibility.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(drawerToggle);
        menu = new MenuBuilder(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state is restored so the toggle icon matches whether the drawer was left
        // open.
        drawerToggle.syncState();
        showMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Lists the menu's items in the drawer, with a divider between groups.
     */
    private void showMenu() {
        ViewGroup list = findViewById(R.id.drawer_menu);
        list.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // A divider goes before any item whose group differs from the item above: groups 0, 0,
            // 1 give item, item, divider, item.
            if (i > 0 && menu.getItem(i - 1).getGroupId() != item.getGroupId()) {
                getLayoutInflater().inflate(R.layout.navigation_drawer_divider, list, true);
            }
            TextView itemView = (TextView) getLayoutInflater().inflate(R.layout.navigation_drawer_item, list, false);
            itemView.setText(item.getTitle());
            itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    menuItemSelected(item);
                }
            });
            list.addView(itemView);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces only the frame's content, so calling it again swaps the screen's layout while
        // the drawer stays.
        ViewGroup content = findViewById(R.id.content_frame);
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; any other item goes
        // to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract void menuItemSelected(MenuItem menuItem);
}
