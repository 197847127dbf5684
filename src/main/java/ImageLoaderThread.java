/**
 * Loads the three images InventoryCanvas paints on a separate thread, then sets its loaded flag
 * and repaints it to replace the waiting text.
 */
class ImageLoaderThread extends Thread {
    private final InventoryCanvas owner;

    ImageLoaderThread(InventoryCanvas owner) {
        this.owner = owner;
    }

    public void run() {
        owner.tileImage = ImageUtil.loadImage("/menu/15-8.png");
        owner.leftIcon = ImageUtil.loadImage("/menu/004.png");
        owner.rightIcon = ImageUtil.loadImage("/menu/005.png");
        owner.loaded = true;
        owner.repaint();
    }
}
