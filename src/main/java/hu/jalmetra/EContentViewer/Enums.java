package hu.jalmetra.EContentViewer;

public class Enums {

    /**
     * The parts that a content page renders into its HTML document.
     */
    public enum PagePartName {
        ptnBody,
        ptnDeviceReadyScript
    }
}
