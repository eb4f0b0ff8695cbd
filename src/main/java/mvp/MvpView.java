package mvp;

/**
 * A screen that a BasePresenter drives.
 */
public interface MvpView {
}
