/*
 * Polls the live-video endpoint and passes each response to every registered observer. Start
 * cancels any running timer, requests once at once, then repeats every TIMER_INTERVAL milliseconds
 * on a Timer thread. Stop cancels polling and drops all observers.
 */
package br.com.veldatro.universidaderodobens.veldatro;

import br.com.veldatro.universidaderodobens.interfaces.OnComplete;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class IntegraAoVivoController
{
    private static Timer timer;
    private static TimerTask aoVivoInfoTimer;
    /**
     * Milliseconds between polls, so 6000 means one request every six seconds.
     */
    private static final int TIMER_INTERVAL = 6000;

    private static List<OnComplete> observers = new CopyOnWriteArrayList<OnComplete>();

    public static void Start()
    {
        removeTimer();
        // Because the timer's first run is scheduled for now, each Start sends two requests close
        // together: this one and the first timed one.
        AoVivoAtivo();

        timer = new Timer();
        aoVivoInfoTimer = getAoVivoInfo();
        timer.scheduleAtFixedRate(aoVivoInfoTimer, new Date(), TIMER_INTERVAL);
    }

    public static void Stop()
    {
        removeTimer();
        // The list is replaced rather than cleared, so observers must register again after the
        // next Start.
        observers = new CopyOnWriteArrayList<OnComplete>();
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so every Start builds a new one here.
     */
    private static TimerTask getAoVivoInfo()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                AoVivoAtivo();
            }
        };
    }

    private static void removeTimer()
    {
        if (aoVivoInfoTimer != null) aoVivoInfoTimer.cancel();
        if (timer != null) { timer.cancel(); timer = null; }
    }

    public static void AoVivoAtivo()
    {
        IntegraAPI.GetAovivo(new OnComplete() {
            @Override
            public void onComplete(String xml) {
                notifyObservers(xml);
            }
        });
    }

    public static void registerObserver(OnComplete observer) {
        int idx = observers.indexOf(observer);
        if (idx == -1) observers.add(observer);
    }

    public static void unregisterObserver(OnComplete observer) {
        int idx = observers.indexOf(observer);
        if (idx != -1) observers.remove(observer);
    }

    private static void notifyObservers(String xml) {
        for (OnComplete observer : observers) {
            observer.onComplete(xml);
        }
    }
}
