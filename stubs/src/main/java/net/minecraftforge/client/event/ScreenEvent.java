// Stand-in for Forge 47's ScreenEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    /** Fired before a screen opens; cancelled, the screen is not opened. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        @Nullable
        private final Screen currentScreen;
        /**
         * Fixed here; Forge lets a listener change it through setNewScreen.
         */
        private final Screen newScreen;

        public Opening(@Nullable Screen currentScreen, Screen newScreen) {
            this.currentScreen = currentScreen;
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
