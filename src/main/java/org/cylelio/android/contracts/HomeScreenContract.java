/*
 * Links the home screen and its presenter: checkForUnseenEpisodes reports programs with unseen
 * episodes to the view as a set of strings.
 */
package org.cylelio.android.contracts;

import java.util.Set;

import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.base.BaseView;

public class HomeScreenContract {
  public interface View extends BaseView {
    void onDetectProgramsWithUnseenEpisodes(Set<String> programsWithUnseenEpisodes);
    void showTutorialDialog();
  }

  public interface Presenter extends BasePresenter<View> {
    void checkForUnseenEpisodes();
    void onScreenCreated();
  }
}
