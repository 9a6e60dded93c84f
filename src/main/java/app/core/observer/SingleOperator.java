package app.core.observer;

public interface SingleOperator<Upstream, Downstream> {
    /**
     * Converts an upstream Pipeline into a PipelineSource typed by Downstream.
     */
    PipelineSource<Downstream> apply(Pipeline<Upstream> observer);
}
