/*
 * Presenter contract for starting the student list fetch.
 */
package demo.KidListScreen;

public interface IKidListScreenPresenter {

    void getStudentList();

}
