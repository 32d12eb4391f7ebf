/*
 * Inflates two layouts and passes each root, with its layout id, to
 * DataBinderMapperImpl.getDataBinder. It then checks that the returned binding's fields refer to
 * the inflated views, and that the root's tag is cleared once the views are bound.
 */
package com.privodex.videolab;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.privodex.GlobalContext;
import com.privodex.videolab.databinding.HomeActivityBindingImpl;
import com.privodex.videolab.databinding.HomeMenuLayoutBindingImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    private LayoutInflater inflater;

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeActivityBindingHoldsTheWrapAndMenuLayouts() {
        View root = inflater.inflate(R.layout.home_activity, null);

        // The mapper picks the binding class from the layout id. The cast holds only if it returns
        // HomeActivityBindingImpl for home_activity.
        HomeActivityBindingImpl binding = (HomeActivityBindingImpl) new DataBinderMapperImpl().getDataBinder(null, root, R.layout.home_activity);

        assertSame(root, binding.getRoot());
        // The inflated root is itself the wrap layout, so the binding's root and homeWrapLayout
        // are the same view.
        assertSame(root, binding.homeWrapLayout);
        assertSame(root.findViewById(R.id.menuLayout), binding.menuLayout);
        // The variant tag has served its purpose once the views are bound.
        assertNull(root.getTag());
    }

    @Test
    public void homeMenuBindingHoldsThePremiumBarAndBothButtonRows() {
        View root = inflater.inflate(R.layout.home_menu_layout, null);

        HomeMenuLayoutBindingImpl binding = (HomeMenuLayoutBindingImpl) new DataBinderMapperImpl().getDataBinder(null, root, R.layout.home_menu_layout);

        // The menu layout's root view is bound as menuLayout.
        assertSame(root, binding.menuLayout);
        assertSame(root.findViewById(R.id.premiumLayout), binding.premiumLayout);
        assertSame(root.findViewById(R.id.topMenuLayout), binding.topMenuLayout);
        // bottomMenuLayout is reached through its own getViewById rather than being a plain view.
        // It must hold the new-video button and be a different object from the top row.
        assertNotNull(binding.bottomMenuLayout.getViewById(R.id.newVideoButton));
        assertTrue(binding.bottomMenuLayout != binding.topMenuLayout);
    }
}
