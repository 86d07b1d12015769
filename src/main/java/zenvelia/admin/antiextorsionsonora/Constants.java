/*
 * Names the intent actions and the extra that link MainActivity to the refresh service.
 * MainActivity sends ACTION_REFRESH, then listens for ACTION_REFRESH_RESULT and reads
 * EXTRA_RESPONSE_CODE from it.
 */
package zenvelia.admin.antiextorsionsonora;

public class Constants {

    public static final String ACTION_REFRESH = "escudociudadano.admin.antiextorsionmovil.action.action_A";
    public static final String EXTRA_RESPONSE_CODE = "escudociudadano.admin.antiextorsionmovil.extra.extra_A1";
    public static final String ACTION_REFRESH_RESULT = "escudociudadano.admin.antiextorsionmovil.action.action_AO";
    public static final String ACTION_SILENT_REFRESH = "escudociudadano.admin.antiextorsionmovil.action.action_B";

}
