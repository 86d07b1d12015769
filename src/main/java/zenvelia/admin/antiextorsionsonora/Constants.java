package zenvelia.admin.antiextorsionsonora;

public class Constants {

    /**
     * Action and extra keys shared by the service intents and the local broadcasts; sender and
     * receiver must use the same strings.
     */
    public static final String ACTION_A = "escudociudadano.admin.antiextorsionmovil.action.action_A";
    public static final String EXTRA_A1 = "escudociudadano.admin.antiextorsionmovil.extra.extra_A1";
    public static final String ACTION_AO = "escudociudadano.admin.antiextorsionmovil.action.action_AO";
    public static final String ACTION_B = "escudociudadano.admin.antiextorsionmovil.action.action_B";

}
