/*
 * Reports a periodic-check event once a day while the IDE runs. Each report carries a counter of
 * the reports sent since the singleton was created.
 */
package ru.obriro.plugin.logUtil.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.obriro.plugin.logUtil.dto.EventConsts;

public class ScheduledStartedIDETaskExecutor {
    private static final ScheduledStartedIDETaskExecutor INSTANCE = new ScheduledStartedIDETaskExecutor();
    private final AtomicInteger daysCounter = new AtomicInteger(0);

    private ScheduledStartedIDETaskExecutor() {
    }

    public static ScheduledStartedIDETaskExecutor getInstance() {
        return INSTANCE;
    }

    public void proceed() {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        // The first run comes 24 h after proceed, and each later run 24 h after the previous one
        // ends. Every call creates its own scheduler that shares the counter, so calling proceed
        // twice doubles the reports.
        executorService.scheduleWithFixedDelay(this::periodicalDayIncrementTask, 24, 24, TimeUnit.HOURS);
    }

    private void periodicalDayIncrementTask() {
        Map<String, Object> obj = new HashMap<>();
        obj.put("full_proof", "off");
        // incrementAndGet makes the first report carry 1 and the second 2.
        obj.put("daysCounter", daysCounter.incrementAndGet());
        System.out.println(daysCounter.get());
        LogManager.getInstance().logApplication(EventConsts.GIGA_IDE_STARTED_PERIODICAL_CHECK, obj);
    }
}
