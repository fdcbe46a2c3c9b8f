package host;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotLinkException;
import java.nio.file.Paths;

/**
 * The phone's file calls, as Robolectric plays them, with what its shadow lacks: readlink answers from the
 * file system (the link's target, or ENOENT / EINVAL as the phone's libc does) instead of null. Registered
 * for every run in robolectric.properties.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class PhoneFiles extends ShadowLinux {

    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (NoSuchFileException missing) {
            throw new ErrnoException("readlink", OsConstants.ENOENT);
        } catch (NotLinkException notLink) {
            throw new ErrnoException("readlink", OsConstants.EINVAL);
        } catch (IOException e) {
            throw new ErrnoException("readlink", OsConstants.EIO);
        }
    }
}
