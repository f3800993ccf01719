package unnamed;

/**
 * Drawn by DialogManager over the current view and under the dialogs, in screen coordinates
 * (bounds is the whole screen above the soft keys).
 */
public class Overlay extends Host {
}
