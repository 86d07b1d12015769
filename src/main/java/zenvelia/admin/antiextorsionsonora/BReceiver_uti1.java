package zenvelia.admin.antiextorsionsonora;

/**
 * A process-wide flag shared by all BReceiver instances; it is lost when the process dies.
 */
public class BReceiver_uti1 {
    public static Boolean IS_RUNNING = false;
}
