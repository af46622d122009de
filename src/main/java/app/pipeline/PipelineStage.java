package app.pipeline;

import k3.i_2;

/**
 * Base class for a pipeline step. Priority and capacity are fixed at construction and never
 * checked here.
 */
public abstract class PipelineStage {
    public final int priority;
    public final int capacity;

    public PipelineStage(int priority, int capacity) {
        this.priority = priority;
        this.capacity = capacity;
    }

    public abstract void execute(i_2 ctx);
}
