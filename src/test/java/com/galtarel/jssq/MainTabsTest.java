/*
 * After a login, taps the four bottom tabs of MainActivity in order. For each tab, the ViewPager
 * must reach the same index and the title must read that tab's text. A fragment of the expected
 * class must also have a created view.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.ui.main.LiveRoomFragment;
import com.galtarel.jssq.module.ui.main.MyFaBuFragment;
import com.galtarel.jssq.module.ui.user.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void afterLoginTheMainScreenSwitchesThroughItsFourTabs() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_shouye);
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        int[] tabs = {R.id.rl_wd, R.id.rl_zb, R.id.rl_fb, R.id.rl_gr};
        String[] titles = {"我的文档", "我的直播间", "我的发布", "个人中心"};
        Class<?>[] pages = {LuZhiPptFragment.class, LiveRoomFragment.class, MyFaBuFragment.class, UserFragment.class};
        // The three arrays are matched by index, so tabs, titles and page classes must stay in the
        // same order.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            final int page = i;
            waitFor(() -> pager.getCurrentItem() == page);
            // Waits 300 ms of wall time after the page switch before the title and fragment are
            // read.
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(titles[i], title.getText().toString());
            // Only a fragment of the page's class whose view exists counts. The class name is the
            // failure message.
            assertNotNull(pages[i].getName(), main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> pages[page].isInstance(f) && f.getView() != null).findFirst().orElse(null));
        }
    }
}
