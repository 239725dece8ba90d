package ru.elvaNex.src.develop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment

/**
 * Each lambda here is built once when the object is initialized and then shared, so callers get
 * the same instance on every recomposition and are not recomposed just because a new lambda was
 * passed.
 */
public object `ComposableSingletons$DevelopTablesScreenKt` {
  internal val `lambda$-167248325`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -167248325,
          false,
      ) { it: LazyItemScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C126@4725L350:DevelopTablesScreen.kt#lg661y")
        var `$dirty` = `$changed`
        // When bits 0b0110 are both clear, the caller gave no change information for `it`, so the
        // composer is asked directly. It records 0b0100 for changed and 0b0010 for unchanged.
        if (`$changed` and 0b0110 == 0) {
          `$dirty` = `$dirty` or if (`$composer`.changed(it)) 0b0100 else 0b0010
        }
        // The body is skipped only when the masked flags equal exactly 0b10010, meaning `it` is
        // unchanged and bit 0 is clear. Bit 0 is also passed on as the force flag.
        if (`$composer`.shouldExecute(`$dirty` and 0b10011 != 0b10010, `$dirty` and 0b0001)) {
          // Tracing runs only while a trace is active, and every traceEventStart must be paired
          // with the traceEventEnd below.
          if (isTraceInProgress()) {
            traceEventStart(
                -167248325,
                `$dirty`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$-167248325.<anonymous> (DevelopTablesScreen.kt:126)",
            )
          }
          // fillParentMaxSize makes the box fill the list's viewport rather than a single item's
          // size, so the empty-state text is centered in the whole list area.
          Box(modifier = it.fillParentMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "Нет данных")
          }
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // When skipping, the previously emitted content stays in place. Without this call, the
          // group would be left unbalanced.
          `$composer`.skipToGroupEnd()
        }
      } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$130165505`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(130165505, false) {
          `$this$Button`: RowScope,
          `$composer`: Composer,
          `$changed`: Int ->
        sourceInformation(`$composer`, "C154@5939L23:DevelopTablesScreen.kt#lg661y")
        // The RowScope receiver is never read, so only 0b10001 is checked. The label is skipped
        // when bit 0b10000 is set and bit 0 is clear.
        if (`$composer`.shouldExecute(`$changed` and 0b10001 != 0b10000, `$changed` and 0b0001)) {
          if (isTraceInProgress()) {
            traceEventStart(
                130165505,
                `$changed`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$130165505.<anonymous> (DevelopTablesScreen.kt:154)",
            )
          }
          Text(text = "Создать таблицу")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$92723889`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(92723889, false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C190@6836L63:DevelopTablesScreen.kt#lg661y")
        // This lambda has no parameters, so its skip test looks only at the low two bits. It is
        // skipped only when they equal 0b0010.
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 0b0001)) {
          if (isTraceInProgress()) {
            traceEventStart(
                92723889,
                `$changed`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$92723889.<anonymous> (DevelopTablesScreen.kt:190)",
            )
          }
          // The icon has no tint or click handler of its own. contentDescription gives it an
          // accessible label inside whatever clickable wraps it.
          Icon(
              imageVector = Icons.Default.Delete,
              contentDescription = "Delete table",
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  /**
   * This label uses the same skip rule as the first button label. Only the text differs.
   */
  internal val `lambda$-406172442`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-406172442, false) {
          `$this$Button`: RowScope,
          `$composer`: Composer,
          `$changed`: Int ->
        sourceInformation(`$composer`, "C234@8147L31:DevelopTablesScreen.kt#lg661y")
        if (`$composer`.shouldExecute(`$changed` and 0b10001 != 0b10000, `$changed` and 0b0001)) {
          if (isTraceInProgress()) {
            traceEventStart(
                -406172442,
                `$changed`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$-406172442.<anonymous> (DevelopTablesScreen.kt:234)",
            )
          }
          Text(text = "Создать таблицу игроков")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$-1310238115`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1310238115, false) {
          `$this$Button`: RowScope,
          `$composer`: Composer,
          `$changed`: Int ->
        sourceInformation(`$composer`, "C240@8431L30:DevelopTablesScreen.kt#lg661y")
        if (`$composer`.shouldExecute(`$changed` and 0b10001 != 0b10000, `$changed` and 0b0001)) {
          if (isTraceInProgress()) {
            traceEventStart(
                -1310238115,
                `$changed`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$-1310238115.<anonymous> (DevelopTablesScreen.kt:240)",
            )
          }
          Text(text = "Создать таблицу комнат")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$180330590`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(180330590, false) {
          `$this$Button`: RowScope,
          `$composer`: Composer,
          `$changed`: Int ->
        sourceInformation(`$composer`, "C246@8717L32:DevelopTablesScreen.kt#lg661y")
        if (`$composer`.shouldExecute(`$changed` and 0b10001 != 0b10000, `$changed` and 0b0001)) {
          if (isTraceInProgress()) {
            traceEventStart(
                180330590,
                `$changed`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$180330590.<anonymous> (DevelopTablesScreen.kt:246)",
            )
          }
          Text(text = "Создать таблицу настроек")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1670899295`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1670899295, false) {
          `$this$Button`: RowScope,
          `$composer`: Composer,
          `$changed`: Int ->
        sourceInformation(`$composer`, "C252@9005L30:DevelopTablesScreen.kt#lg661y")
        if (`$composer`.shouldExecute(`$changed` and 0b10001 != 0b10000, `$changed` and 0b0001)) {
          if (isTraceInProgress()) {
            traceEventStart(
                1670899295,
                `$changed`,
                -1,
                "ru.elvaNex.src.develop.ComposableSingletons\$DevelopTablesScreenKt.lambda\$1670899295.<anonymous> (DevelopTablesScreen.kt:252)",
            )
          }
          Text(text = "Создать таблицу хроник")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>
}
