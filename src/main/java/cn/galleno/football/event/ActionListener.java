/*
 * Declares a callback taking an ActionEvent, which carries no data.
 */
package cn.galleno.football.event;

public interface ActionListener {

    static class ActionEvent {

    }

    public void onAction(ActionEvent event);

}
