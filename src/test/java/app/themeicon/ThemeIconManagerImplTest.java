/*
 * Checks ThemeIconManagerImpl on Robolectric. A registered listener hears a colour change, and the
 * getters return the colours that were set. After unregistering, the listener hears nothing more.
 */
package app.themeicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.IconColorListener;

@RunWith(RobolectricTestRunner.class)
public class ThemeIconManagerImplTest {

    @Test
    public void iconColoursComeFromTheThemeServiceAndChangesReachListeners() {
        Home.phoneServices();
        ThemeIconManagerImpl manager = ThemeIconManagerImpl.getInstance();
        List<Integer> mainColors = new ArrayList<>();
        IconColorListener listener = new IconColorListener() {
            @Override
            public void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor,
                    boolean isBackColorBright, boolean isMonoStyle) {
                mainColors.add(mainColor);
            }
        };
        // A null listener is refused.
        assertFalse(manager.registerIconColorChangeListener(null));
        assertTrue(manager.registerIconColorChangeListener(listener));

        // The back, fore and main colours go in that order. The fifth argument is the mono style
        // read back below.
        assertTrue(manager.setColorForIcon(0xFF101010, 0xFF202020, 0xFF303030, false, true));
        assertEquals(0xFF101010, manager.getIconBackColor());
        assertEquals(0xFF202020, manager.getIconForeColor());
        assertTrue(manager.getIconIsMonoStyle());
        // Exactly one callback, carrying the main colour.
        assertEquals(List.of(0xFF303030), mainColors);

        assertTrue(manager.unregisterIconColorChangeListener(listener));
        manager.setColorModeForIcon(1);
        assertEquals(1, manager.getIconColorMode());
        // Still one: the mode change after unregistering reached no listener.
        assertEquals(1, mainColors.size());
    }
}
