package app.action;

/** An action that a control runs (ActionClickListener 0). */
public interface ActionRunner {
    void execute();
}
