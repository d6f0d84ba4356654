package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;

import org.junit.Test;

import unnamed.CategoryView;
import unnamed.SubscriptionView;
import unnamed.ViewMoreLikeThis;

/** Job: at the end of a clip a subscriber gets the category's next clip, others More like this. */
public class PlayNextTest {
    @Test
    public void theNextClipPlaysOnlyForASubscriber() throws Exception {
        home();
        openClips(true);
        moveTo(-2, "Cat Jump");
        press(-5);
        waitPlaying("Cat Jump");
        waitScreen(ViewMoreLikeThis.class, "Street Prank");

        server.billing = (msisdn, item, price) -> true;
        Thread.sleep(1500); // the results slide in
        press(-6);
        waitScreen(CategoryView.class, "Cat Jump");
        moveTo(-1, "Office Bloopers");
        press(-5);
        waitScreen(SubscriptionView.class, "Clip Pass");
        moveTo(-2, "Subscribe");
        press(-5);
        press(-5);
        Thread.sleep(1000);
        press(-5);
        waitPlaying("Office Bloopers");
        press(-4);
        Thread.sleep(1000); // the change-clip row slides
        press(-5);
        waitPlaying("Cat Jump");
        waitPlaying("Street Prank");
    }
}
