/*
 * Presenter contract the service calls to report a student's check-in or check-out.
 */
package demo.DemoStudentDetection;

public interface IMainServicePresenter {

    void callNotiApi(String childId, String placeId, String actionType);

}
