/*
 * Callback contract the presenter uses to tell its view that a notification succeeded.
 */
package demo.DemoStudentDetection;

public interface IMainServiceView {

    void successOfNotificationApi();

}
