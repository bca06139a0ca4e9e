/*
 * View contract KidListScreenPresenter calls with the parsed list or a retry request.
 */
package demo.KidListScreen;

import org.json.JSONArray;

public interface IKidListScreen extends CommonInterface{

    void showResultList(JSONArray studentListJA);

    void showRetryScreen(String message);
}
