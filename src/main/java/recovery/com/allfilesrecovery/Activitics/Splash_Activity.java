package recovery.com.allfilesrecovery.Activitics;

/**
 * Only its simple name is used, as ListActivity's log tag.
 */
public class Splash_Activity {
}
