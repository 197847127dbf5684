/*
 * Timer task that drives whichever of a MenuCanvas or TradeCanvas it was built with, doing nothing
 * while that canvas is not shown.
 */
import java.util.TimerTask;

final class CanvasRefreshTask extends TimerTask {

    public CanvasRefreshTask(MenuCanvas menu) {
        this.menu = menu;
    }

    public CanvasRefreshTask(TradeCanvas screen) {
        this.screen = screen;
    }

    public void run() {
        if (menu != null && menu.isShown())
            menu.advanceIntro();
        else if (screen != null && screen.isShown())
            screen.tick();
    }

    private MenuCanvas menu;
    private TradeCanvas screen;
}
