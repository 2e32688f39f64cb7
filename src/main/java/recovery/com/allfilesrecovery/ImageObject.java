/*
 * Mutable holder pairing a file path with its selection flag. The path is fixed at construction,
 * while taps and the select buttons flip the flag.
 */
package recovery.com.allfilesrecovery;

/**
 * One file in a folder screen, with whether it is selected.
 */
public class ImageObject {
    private String path;
    private boolean check;

    public ImageObject(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isCheck() {
        return this.check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
