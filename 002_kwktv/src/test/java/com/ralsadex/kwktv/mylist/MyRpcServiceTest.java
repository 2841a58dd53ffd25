package com.ralsadex.kwktv.mylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralsadex.kwktv.KaraokeStartTest;
import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.common.MusicList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another process binds MyRpcService and reads the play list through IPlayingLink. */
@RunWith(RobolectricTestRunner.class)
public class MyRpcServiceTest {

    @After
    public void tearDown() {
        KaraokeStartTest.stop();
    }

    @Test
    public void aBoundClientReadsThePhonesSongThroughTheLink() throws Exception {
        KaraokeStartTest.start();
        MusicList song = new MusicList();
        song.setMUSICID("mv-17");
        song.setMUSIC_NAME("Moon River");
        // queued for the TV as well, and played on the phone
        MainActivity.pl.addmuisctolist2(song);
        MainActivity.pl.playimmediatelyphone(song);

        Intent bind = new Intent(IPlayingLink.class.getName());
        final IBinder service = Robolectric.buildService(MyRpcService.class, bind).create().get().onBind(bind);
        // as a client in another process sees it: no local object, so every call is parcelled
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        // A plain Binder answers no local interface, so asInterface returns a proxy.
        IPlayingLink link = IPlayingLink.Stub.asInterface(remote);

        // The descriptor must be the interface's full class name, because both sides check it on
        // every parcel.
        assertEquals("com.ralsadex.kwktv.mylist.IPlayingLink", service.getInterfaceDescriptor());
        assertEquals(1, link.getListNum());
        assertEquals("mv-17", link.getThis_musicID());
        assertEquals("Moon River", link.getThis_musicName());
        assertEquals("mv-17", link.getMusicID(0));
        // past the phone's one song there is none
        assertNull(link.getMusicID(1));
    }
}
